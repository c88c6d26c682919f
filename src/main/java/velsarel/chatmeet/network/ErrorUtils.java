/*
 * Turns a failed Retrofit response's error body into an ErrorResponse, using the body converter
 * registered on the given Retrofit instance.
 */
package velsarel.chatmeet.network;

import java.io.IOException;
import java.lang.annotation.Annotation;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ErrorUtils {

    public static ErrorResponse parseError(Response<?> response, Retrofit retrofit) {
        // The empty annotation array means no converter-specific annotations are used when looking
        // up the converter.
        Converter<ResponseBody, ErrorResponse> errorConverter = retrofit.responseBodyConverter(ErrorResponse.class, new Annotation[0]);
        ErrorResponse error;
        try {
            error = errorConverter.convert(response.errorBody());
        } catch (IOException e) {
            return new ErrorResponse();
        }
        return error;
    }
}
