/*
 * Builds and caches one Retrofit client for the chat API. It pairs an OkHttp client that has a
 * ten-second connect timeout and attaches the stored auth token to each request with a Gson
 * converter whose adapter factory reads empty JSON strings as null. The instance is built lazily
 * on the first getRetrofitInstance call and reused until setRetrofitInstanceToNull clears it, so
 * the next call builds a fresh one. The Context argument plays no part in building it.
 */
package velsarel.chatmeet.network;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import velsarel.chatmeet.RandomClass;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RestController {

    private static final String TAG = "RestController";
    public static final String BASE_URL = "https://chat-api.example:4000";
    private static final int CONNECTION_TIMEOUT_IN_SECONDS = 10;
    public static final int STATUS_SUCCESS = 1;

    /**
     * Null until first built, and again after setRetrofitInstanceToNull.
     */
    private static Retrofit retrofit;

    public static Retrofit getRetrofitInstance(Context context){
        // Build only on first use or after a reset; otherwise the cached instance is returned as
        // is.
        if(retrofit == null){

            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);

            OkHttpClient client = new OkHttpClient();
            // Only the connect timeout is changed, so read and write timeouts keep OkHttp's
            // defaults.
            OkHttpClient.Builder clientBuilder = client.newBuilder().connectTimeout( CONNECTION_TIMEOUT_IN_SECONDS, TimeUnit.SECONDS );

            clientBuilder.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request originalRequest = chain.request();

                    // Request customization: add request headers
                    Request.Builder requestBuilder = originalRequest.newBuilder()
                            .method(originalRequest.method(), originalRequest.body());

                    // The token is read on every request rather than when the client is built, so
                    // a token saved after startup is sent without rebuilding; when none is stored,
                    // the header is left out.
                    if(RandomClass.mSharedPreference.getAuthToken() != null)
                    requestBuilder.addHeader( "x-access-token",RandomClass.mSharedPreference.getAuthToken());

                    Request request = requestBuilder.build();
                    return chain.proceed(request);
                }
            });



            // Replaces the base client with the configured one, and only this one is handed to
            // Retrofit.
            client = clientBuilder.build();


            Gson gson = new GsonBuilder()
                    .registerTypeAdapterFactory(new ResponseTypeAdapterFactory())
                    .create();


            // Service paths start with a slash, so they resolve against the host root of BASE_URL.
            retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .build();
        }
        return retrofit;
    }
    /**
     * Forces the next getRetrofitInstance call to rebuild the client, interceptor and converter.
     */
    public static void setRetrofitInstanceToNull() {
        retrofit = null;
    }


    // Treats empty JSON strings as null values
    private static class ResponseTypeAdapterFactory implements TypeAdapterFactory {
        @Override
        public <T> TypeAdapter<T> create(final Gson gson,final TypeToken<T> type) {

            // The next adapter in Gson's chain for this type, skipping this factory, so values
            // that are not empty strings parse as usual.
            final TypeAdapter<T> delegateAdapter = gson.getDelegateAdapter(this, type);
            final TypeAdapter<JsonElement> jsonElementAdapter = gson.getAdapter(JsonElement.class);

            // nullSafe makes JSON null read as null, and a null value write as null, without
            // reaching this adapter.
            return new TypeAdapter<T>() {
                @Override
                public void write(JsonWriter out, T value) throws IOException {
                    delegateAdapter.write(out, value);
                }

                @Override
                public T read(JsonReader in) throws IOException {
                    // Peek first, because reading consumes the token and its kind is needed
                    // afterwards.
                    JsonToken peek = in.peek();
                    // The whole value is read as a tree so it can be checked and then passed to
                    // the delegate.
                    JsonElement jsonElement = jsonElementAdapter.read(in);
                    switch (peek) {
                        case STRING:
                            // Example: a field sent as "" comes back null for any target type,
                            // including String, while "abc" falls through to the delegate.
                            if (jsonElement.getAsString().isEmpty()) {
                                return null;
                            }
                            break;
                    }
                    // Non-string tokens and non-empty strings reach the delegate unchanged.
                    return delegateAdapter.fromJsonTree(jsonElement);
                }
            }.nullSafe();
        }
    }
}
