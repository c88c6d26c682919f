/*
 * Shows the user's coin balance and lets them watch a rewarded ad to earn coins, with a countdown
 * on the watch button while a cooling period runs. On creation it fetches the current credit from
 * the server. When a reward is earned it calls the add-credit endpoint. Every successful response
 * from either call goes through updateCurrentCredit, which sets the balance text and then either
 * enables the button or starts a countdown. The button state, the single CountDownTimer field and
 * the shared date formatters are written by these callbacks and by the timer.
 */
package velsarel.chatmeet.view;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;

import butterknife.ButterKnife;
import butterknife.OnClick;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import velsarel.chatmeet.R;
import velsarel.chatmeet.databinding.ActivityBuyCoinBinding;
import velsarel.chatmeet.model.Credit;
import velsarel.chatmeet.model.Result;
import velsarel.chatmeet.model.User;
import velsarel.chatmeet.network.ErrorResponse;
import velsarel.chatmeet.network.ErrorUtils;
import velsarel.chatmeet.network.RestController;
import velsarel.chatmeet.network.services.CreditService;
import velsarel.chatmeet.util.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import timber.log.Timber;

public class BuyCoinActivity extends BaseUnityRewardVideoAdActivity {
    private static final String TAG = BuyCoinActivity.class.getSimpleName();
    private Toolbar toolbar;
    private Context mContext;
    private ActivityBuyCoinBinding binding;
    private User mUser;
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The binding must exist before init runs, because getCredit's callbacks and the ad hooks
        // all write through it.
        binding =  DataBindingUtil.setContentView(this, R.layout.activity_buy_coin);
        ButterKnife.bind(this);
        mContext = this;
        // initToolbar must run before setTitle, because setTitle reads the toolbar field that
        // initToolbar assigns.
        initToolbar();
        setTitle(getString(R.string.txt_get_coin));

        init();
    }


    /**
     * df is set to UTC before loading credit because the countdown formats a remaining duration as
     * if it were a time since the epoch; in UTC no local offset is added to the shown hours.
     */
    private void init(){
        //initialise the date format in utc. we will use this item to diaplay in the watch button
        df.setTimeZone(TimeZone.getTimeZone("UTC"));

        getCredit();
    }

    private void initToolbar() {
        setSupportActionBar(toolbar = findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    public void setTitle(String title){
        ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText(title);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Cancelling here stops a running countdown from writing to the button after the screen is
        // gone.
        if (countDownTimer != null) countDownTimer.cancel();
        super.onDestroy();
    }

    /**
     * A tap only starts the ad when the base activity reports it ready; otherwise the user just
     * gets a wait message.
     */
    @OnClick({R.id.btn_watch})
    public void OnClick(View view){
        if (view.getId() == R.id.btn_watch) {
            if (isAdReady()){
                showAd();
            }else {
                Toast.makeText(mContext, "Ads will be ready in few seconds ! Please wait", Toast.LENGTH_LONG).show();
            }
        }
    }


    private void showToast(String msg){
        // A server result without a message produces no toast.
        if(msg == null) return;
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }

    //this call back will let the user know that the add is ready to be viewed
    @Override
    void onReadyToWatch() {
        binding.btnWatch.setEnabled(true);
        binding.btnWatch.setText(R.string.txt_watch_video);
    }

    @Override
    void onRewardEarned() {
        // The button is disabled before the network call so it cannot be pressed again while the
        // add-credit request runs; the offline, error and failure paths enable it again.
        binding.btnWatch.setEnabled(false);
        incrementCredit();
    }

    private void updateCurrentCredit(Credit credit) {
        binding.tvTotalCoins.setText(String.valueOf(credit.getCoins())) ;
        setWatchButton(credit);
    }

    /**
     * A value of -1 means no credit was ever recorded. Example: cooling period 3600 s, last credit
     * 600 s ago, so the else branch runs with 3000 s left and a 3,000,000 ms timer. An elapsed
     * time exactly equal to the cooling period also takes the else branch, with a 0 ms timer that
     * finishes at once.
     */
    private void setWatchButton(Credit credit) {

        //get time since last credit
        final long timeSinceLastViewedInSeconds = getTimeSinceLastViewedInSeconds(credit.getLastCredit_at());
        Log.i(TAG, "secondsSinceLastViewed : " + timeSinceLastViewedInSeconds);

        //view has not been viewed yet or exceed the cooling period
        if (timeSinceLastViewedInSeconds == -1 || timeSinceLastViewedInSeconds > credit.getCoolingPeriodInSeconds()){
            binding.btnWatch.setText(R.string.txt_watch_video);
            binding.btnWatch.setEnabled(true);

            //update the ad
            setUpAds();

        }else {
            binding.btnWatch.setEnabled(false);
            //display the remaining cooling period in the watch button
            final long remainingSeconds = credit.getCoolingPeriodInSeconds() - timeSinceLastViewedInSeconds;
            final long remainingMilliSeconds = remainingSeconds * 1000 ;

            //end current timer
            if (countDownTimer != null) countDownTimer.cancel();

            // Only one timer is kept: the previous one is cancelled first so two timers never
            // write the button text together. It ticks every 1000 ms.
            countDownTimer =  new CountDownTimer(remainingMilliSeconds, 1000){
                @Override
                public void onTick(long millisUntilFinished) {
                    // date holds a duration, not a clock time: 3,725,000 ms remaining formats in
                    // UTC as 01:02:05.
                    date.setTime(millisUntilFinished);
                    binding.btnWatch.setText("next video in : " + df.format(date));
                }

                @Override
                public void onFinish() {
                    // When the cooling period ends, the button is enabled and the ads are set up
                    // again, the same as the no-cooldown branch.
                    binding.btnWatch.setText(R.string.txt_watch_video);
                    binding.btnWatch.setEnabled(true);

                    //update the ad
                    setUpAds();
                }
            }.start();

        }
    }

    /**
     * Returns whole seconds between now and the server timestamp, read as GMT. Integer division
     * truncates, so 1999 ms gives 1. A null string gives -1. If parsing fails, lastCreditDate
     * keeps the current time from getInstance, so the result is about 0 and a full cooldown
     * follows.
     */
    private long getTimeSinceLastViewedInSeconds(String lastCreditAtStr) {
        if (lastCreditAtStr == null) return -1;

        long secondsSinceLastViewed;

        final TimeZone UTC = TimeZone.getTimeZone("GMT");
        final Calendar lastCreditDate = Calendar.getInstance(UTC);

        try {
            serverFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            lastCreditDate.setTime(serverFormat.parse(lastCreditAtStr));
            Log.i(TAG, "last credit at " + lastCreditDate.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Calendar currentDate = Calendar.getInstance(UTC);
        secondsSinceLastViewed = (currentDate.getTimeInMillis() - lastCreditDate.getTimeInMillis()) / 1000;
        return  secondsSinceLastViewed;
    }

    /**
     * If there is no network, a dialog is shown and the button, which onRewardEarned disabled, is
     * enabled again without a request.
     */
    private void incrementCredit() {
        if (!Utils.isNetworkAvailable(mContext)){
            Utils.displayInfoDialog(mContext, getString(R.string.err_network));
            binding.btnWatch.setEnabled(true);
            return;
        }

        // The progress bar is hidden in every callback path, whether the call succeeds, fails, or
        // returns an error. A failed call opens the watch button again.
        binding.pbLoading.setVisibility(View.VISIBLE);

        Retrofit retrofit = RestController.getRetrofitInstance(mContext);
        CreditService creditService = retrofit.create(CreditService.class);
        Call<Result<Credit>> call = creditService.addCredit();

        call.enqueue(new Callback<Result<Credit>>() {
            @Override
            public void onResponse(Call<Result<Credit>> call, retrofit2.Response<Result<Credit>> response) {
                // Success needs an HTTP success code, a body, and a result status equal to
                // STATUS_SUCCESS. A body with any other status only shows its message, and here
                // the button stays disabled.
                if (response != null && response.isSuccessful() && response.body() != null) {
                    Result<Credit> result = response.body();
                    Timber.tag(TAG).d("status code is " + result.getStatus());

                    if (result.getStatus() == RestController.STATUS_SUCCESS){
                        Credit credit = result.getData();
                        // The new credit carries a fresh last-credit time, so setWatchButton
                        // restarts the countdown from it.
                        updateCurrentCredit(credit);
                    }else {
                        showToast(result.getMsg());
                    }
                }else {
                    // For non-successful HTTP responses, the error body is read through the same
                    // Retrofit instance so its converters can parse it.
                    ErrorResponse errorResponse = ErrorUtils.parseError(response,retrofit);
                    Timber.tag(TAG).d("error message " + errorResponse.getMsg());
                    showToast("error");
                    binding.btnWatch.setEnabled(true);
                }
                binding.pbLoading.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<Result<Credit>> call, Throwable t) {
                Timber.tag(TAG).d(t, "onFailure " + t.getMessage());
                binding.pbLoading.setVisibility(View.GONE);
                showToast("Unknown Server Error!");
                binding.btnWatch.setEnabled(true);
            }
        });
    }

    /**
     * This loads the current credit when the screen opens. Its handling matches incrementCredit,
     * but a failure leaves the watch button as it is.
     */
    private void getCredit() {
        if (!Utils.isNetworkAvailable(mContext)){
            Utils.displayInfoDialog(mContext, getString(R.string.err_network));
            return;
        }

        binding.pbLoading.setVisibility(View.VISIBLE);

        Retrofit retrofit = RestController.getRetrofitInstance(mContext);
        CreditService creditService = retrofit.create(CreditService.class);
        Call<Result<Credit>> call = creditService.getCredit();

        call.enqueue(new Callback<Result<Credit>>() {
            @Override
            public void onResponse(Call<Result<Credit>> call, retrofit2.Response<Result<Credit>> response) {
                if (response != null && response.isSuccessful() && response.body() != null) {
                    Result<Credit> result = response.body();
                    Timber.tag(TAG).d("status code is " + result.getStatus());

                    if (result.getStatus() == RestController.STATUS_SUCCESS){
                        Credit credit = result.getData();
                        updateCurrentCredit(credit);
                    }else {
                        showToast(result.getMsg());
                    }
                }else {
                    ErrorResponse errorResponse = ErrorUtils.parseError(response,retrofit);
                    Timber.tag(TAG).d("error message " + errorResponse.getMsg());
                    showToast("error");
                }
                binding.pbLoading.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<Result<Credit>> call, Throwable t) {
                Timber.tag(TAG).d(t, "onFailure " + t.getMessage());
                binding.pbLoading.setVisibility(View.GONE);
                showToast("Unknown Server Error!");
            }
        });
    }

    //date format
    SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss", Locale.US);
    /**
     * Shared by every onTick call, which overwrites it with the remaining milliseconds before
     * formatting.
     */
    Date date = new Date();

    /**
     * The pattern matches a literal Z, so the zone comes only from the GMT set in
     * getTimeSinceLastViewedInSeconds before each parse. The field is static, so every instance
     * shares one formatter.
     */
    static SimpleDateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
}
