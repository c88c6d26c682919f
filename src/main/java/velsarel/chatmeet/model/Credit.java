/*
 * Plain data holder for a coin balance, the time of the last credit kept as text, and a cooling
 * period in seconds, with getters and setters.
 */
package velsarel.chatmeet.model;

public class Credit {
    int coins;
    /**
     * Kept as the raw string given; nothing here parses it into a time.
     */
    String lastCredit_at;
    long coolingPeriodInSeconds;

    public int getCoins() {
        return coins;
    }

    public void setCoins(int coins) {
        this.coins = coins;
    }

    public String getLastCredit_at() {
        return lastCredit_at;
    }

    public void setLastCredit_at(String lastCredit_at) {
        this.lastCredit_at = lastCredit_at;
    }

    public long getCoolingPeriodInSeconds() {
        return coolingPeriodInSeconds;
    }

    public void setCoolingPeriodInSeconds(long coolingPeriodInSeconds) {
        this.coolingPeriodInSeconds = coolingPeriodInSeconds;
    }
}
