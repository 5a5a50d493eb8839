/*
 * Builds Retrofit clients that post one form field to paths under KyzhSpDatas.BASEURL, and reads
 * the device's Android ID. HttpQuery reads BASEURL each time it is called and builds a new
 * Retrofit instance each time, so it should be called only after the base address has been
 * fetched.
 */
package obnerel.core.http;

import android.content.Context;
import android.provider.Settings;

import obnerel.core.base.KyzhSpDatas;
import obnerel.core.beans.Code;
import obnerel.core.init.KyzhLib;

import java.util.concurrent.Executor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Url;

public class NetCon {

    public interface HttpService {
        //url 相对于 KyzhSpDatas.BASEURL，表单字段 value 是加密后的参数
        @FormUrlEncoded
        @POST
        Call<Code<String>> stringResult(@Url String url, @Field("value") String value);
    }

    /**
     * Answers reach their callbacks on the main thread.
     */
    public static HttpService HttpQuery() {
        return new Retrofit.Builder()
                .baseUrl(KyzhSpDatas.BASEURL)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        KyzhLib.sHandler.post(command);
                    }
                })
                .build()
                .create(HttpService.class);
    }

    //设备标识
    public static String getUPID(Context context) {
        // Returns the Settings.Secure ANDROID_ID string read through the context's content
        // resolver.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
