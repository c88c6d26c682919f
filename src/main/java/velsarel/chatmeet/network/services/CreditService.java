/*
 * Retrofit endpoints that read, add to and deduct from the user's credit; none sends a request
 * body, and each reply is a Result wrapping a Credit.
 */
package velsarel.chatmeet.network.services;

import velsarel.chatmeet.model.Credit;
import velsarel.chatmeet.model.Result;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface CreditService {
    @GET("/api/credit")
    Call<Result<Credit>> getCredit();

    @POST("/api/credit/add")
    Call<Result<Credit>> addCredit();

    @POST("/api/credit/remove")
    Call<Result<Credit>> deductCredit();
}
