/*
 * Pairs HTTP status names with their code text; HTTP_OK carries 200, which getValue returns.
 */
package com.peldevo.baseapp.utils;

import android.content.Context;

public enum HttpStatusEnum
{
    HTTP_OK("200");

    private final String value;

    private HttpStatusEnum(String value)
    {
        this.value = value;
    }

    public String getValue()
    {
        return value;
    }
    
    public static String getErrorStr(Context context,String errorCode){
    	String errorMsg = "";
    	return errorMsg;
    }
}
