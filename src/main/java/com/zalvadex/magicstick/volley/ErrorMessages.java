/*
 * Maps a Volley error object to a message for the user: timeout first, then server or auth errors,
 * then network errors. Anything else, including objects that are not Volley errors, gets the
 * generic string resource.
 */
package com.zalvadex.magicstick.volley;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.zalvadex.magicstick.R;

/**
 * Name : ErrorMessages
 */
public class ErrorMessages {

    public static String getErrorMessage(Object error, Context context){

        // The checks run in this order and the first match wins. For example, an AuthFailureError
        // returns the server-error message.
        if(error instanceof TimeoutError){
            return "请求超时";
        }
        else if(isServerError(error)){
            return "服务器错误";
        }
        else if(isNetworkError(error)){
            return "网络异常";
        }
        else{
            return context.getResources().getString(R.string.generic_error);
        }
    }

    private static boolean isNetworkError(Object error){
        return (error instanceof NetworkError || error instanceof NoConnectionError);
    }

    private static boolean isServerError(Object error){
        return (error instanceof ServerError || error instanceof AuthFailureError);
    }
}
