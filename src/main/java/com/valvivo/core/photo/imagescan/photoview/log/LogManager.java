/*
 * Hands out one shared Logger, a LoggerDefault created when the class initializes.
 */
package com.valvivo.core.photo.imagescan.photoview.log;

public final class LogManager {
	private static Logger logger = new LoggerDefault();
	
	public static Logger getLogger(){
		return logger;
	}
	
	
}
