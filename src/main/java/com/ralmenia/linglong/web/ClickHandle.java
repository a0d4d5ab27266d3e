/*
 * Routes a named click to a handler class registered in a shared static map, creating a new
 * IClickHandler for every click. The singleton must receive a Context through init before
 * handleClicked meets a registered name.
 */
package com.ralmenia.linglong.web;

import android.content.Context;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class ClickHandle {
    private Context            context;

    private static Map<String, Class> map;
    private static final ClickHandle handle;
    private ClickHandle() {
    }

    static {
        map = new HashMap<>();
        handle = new ClickHandle();
    }

    public static ClickHandle getInstance(Context context){
        return handle;
    }
    public void init(Context context){

        this.context = context;
    }


    /**
     * Returns true whenever name is registered, even if the handler cannot be created. When bundle
     * is null, handle is skipped after init.
     */
    public boolean handleClicked(String name,Bundle bundle){
        boolean handled = false;
        if(map.containsKey(name)){
            handled = true;
            if(context==null){
                throw new RuntimeException("请先初始化ClickHandle");
            }

            Class clazz = map.get(name);
            try {
                IClickHandler handler = (IClickHandler) clazz.newInstance();
                handler.init(context);
                if(bundle!=null){
                    handler.handle(name,bundle);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return handled;
    }
}
