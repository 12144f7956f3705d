// Stand-in for lite-http 1.x's HttpMethod.
package com.litesuits.http.request.param;

/**
 * Only Get and Post here; lite-http's HttpMethod also has Put, Delete and others.
 */
public enum HttpMethod { Get, Post }
