/*
 * Looks up entries in a list of PhotoEvents by their tag. One helper returns the matching entry's
 * api string, another returns the entry itself, and a third tests for null or empty strings. Both
 * lookups scan the whole list and keep the last match, so with duplicate tags the later entry
 * wins.
 */
package com.valvivo.core.photo.webgallery;

import com.valvivo.core.log.UtilsLog;
import com.valvivo.core.photo.webgallery.entity.PhotoEvents;

import java.util.List;

public class StringUtils {
    public static boolean isEmptyString(String str){
        return str==null||"".equals(str);
    }
    
    
    /**
     * 通过PhotoEvent对象获得api
     * @param addEvents  事件列表
     * @param methedName 方法名称
     * @return  api链接url
     */
    public static  String getAPIByMethodName(List<PhotoEvents> addEvents,String methedName) {
        if(addEvents==null||addEvents.size()==0){
            return "";
        }
        // Stays empty when nothing matches, so callers can test the result with isEmptyString.
        String api="";
        for(int i=0;i<addEvents.size();i++){
            
            String tag=addEvents.get(i).getTag();
            // The tag is checked for null first. A null methedName never matches, because
            // equals(null) is false.
            if(tag!=null&&tag.equals(methedName)){
                api=addEvents.get(i).getApi();
            }
        }
        
        return api;
    }
    
    /**
     * 通过PhotoEvent对象获得PhotoEvent
     * @param addEvents  事件列表
     * @param methedName 方法名称
     * @return  匹配的PhotoEvents，没有则为null
     */
    public static  PhotoEvents getPhotoEventByMethodName(List<PhotoEvents> addEvents,String methedName) {
        if(addEvents==null||addEvents.size()==0){
            return null;
        }
        // Stays null when no tag matches.
        PhotoEvents event=null;
        for(int i=0;i<addEvents.size();i++){
            
            String tag=addEvents.get(i).getTag();
            // Logs every tag that is scanned, not only the match.
            UtilsLog.i("StringUtils","getPhotoEventByMethodName tag : "+tag);
            if(tag!=null&&tag.equals(methedName)){
                event=addEvents.get(i);
            }
        }
        
        return event;
    }
}
