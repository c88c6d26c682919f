/*
 * Retrofit endpoint that posts profile edits as a multipart form and gets back a Result with an
 * untyped payload.
 */
package velsarel.chatmeet.network.services;

import velsarel.chatmeet.model.Result;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface ProfileService {

    @Multipart
    @POST("/api/profile/update")
    Call<Result<Object>> updateProfile(@Part("nickname") RequestBody nickname,
                                       @Part("age") RequestBody age,
                                       @Part("gender") RequestBody gender,
                                       @Part("aboutme") RequestBody about);
}
