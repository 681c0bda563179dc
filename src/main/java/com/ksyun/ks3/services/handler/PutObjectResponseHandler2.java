/*
 * Adapts PUT-object callbacks that carry raw HTTP Header arrays into ones that carry name-to-value
 * maps. The array-based success and failure methods are final, so subclasses implement only the
 * map-based abstract variants plus start, finish and cancel. Each final method copies the headers
 * into a new HashMap, then delegates.
 */
package com.ksyun.ks3.services.handler;

import com.ksyun.ks3.exception.Ks3Error;
import com.ksyun.ks3.model.transfer.RequestProgressListener;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

public abstract class PutObjectResponseHandler2 extends PutObjectResponseHandler implements RequestProgressListener{


    
    public abstract void onTaskSuccess(int statesCode, Map<String, String> headers);

    public abstract void onTaskFailure(int statesCode, Ks3Error error, Map<String, String> headers, String responseBody, Throwable paramThrowable);

    @Override
    public abstract void onTaskStart();

    @Override
    public abstract void onTaskFinish();
    
    @Override
    public abstract void onTaskCancel();

    @Override
    public final void onTaskSuccess(int statesCode, Header[] responceHeaders) {
        
        // The map is presized to the header count; a repeated header name keeps only its last
        // value.
        Map<String, String> map = new HashMap<String, String>(responceHeaders.length);
        for(Header header : responceHeaders){
            map.put(header.getName(), header.getValue());
        }
        onTaskSuccess(statesCode,map);
    }

    @Override
    public final void onTaskFailure(int statesCode, Ks3Error error, Header[] responceHeaders, String response, Throwable paramThrowable) {
        
        Map<String, String> map = new HashMap<String, String>();
        // Failure headers may be null, in which case the subclass receives an empty map.
        if(responceHeaders!=null){
            for(Header header : responceHeaders){
                map.put(header.getName(), header.getValue());
            }
        }
        onTaskFailure(statesCode, error,map, response,paramThrowable);
    }


}
