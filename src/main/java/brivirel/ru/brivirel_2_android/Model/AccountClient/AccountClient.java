/*
 * Serializable account data for a client: balance, level, accumulated amount and activated
 * promotions. It also holds a formatter that writes the balance with the Russian plural form of
 * "балл".
 */
package brivirel.ru.brivirel_2_android.Model.AccountClient;

import java.io.Serializable;
import java.util.List;

public class AccountClient implements Serializable {
    private double balance;
    private AccountClientLevel level;
    private int accumulatedAmount;
    private List<String> activatedPromotions;

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public AccountClientLevel getLevel() {
        return level;
    }

    public void setLevel(AccountClientLevel level) {
        this.level = level;
    }

    public int getAccumulatedAmount() {
        return accumulatedAmount;
    }

    public void setAccumulatedAmount(int accumulatedAmount) {
        this.accumulatedAmount = accumulatedAmount;
    }

    public List<String> getActivatedPromotions() {
        return activatedPromotions;
    }

    public void setActivatedPromotions(List<String> activatedPromotions) {
        this.activatedPromotions = activatedPromotions;
    }

    public String getFormattedBalance(){
        // The plural depends on the last digit, and 11 to 14 override it. 21 gives "21 балл", 23
        // gives "23 балла" and 25 gives "25 баллов". 112 ends in 2 but falls in the teens, so it
        // becomes "112 баллов".
        double balanceEndSymbol = balance%10;
        boolean isBalanceMiddleOfTeens = (balance%100 >= 11) && (balance%100 <= 14);

        String formattedBalance = "";

        // %1$,.0f prints the balance rounded to whole units with the default locale's grouping
        // separator.
        if(balanceEndSymbol == 1)
            formattedBalance = String.format("%1$,.0f балл", balance);
        else if(balanceEndSymbol == 0 || (balanceEndSymbol >= 5 && balanceEndSymbol <= 9))
            formattedBalance = String.format("%1$,.0f баллов", balance);
        else if(balanceEndSymbol >= 2 && balanceEndSymbol <= 4)
            formattedBalance = String.format("%1$,.0f балла", balance);

        if(isBalanceMiddleOfTeens)
            formattedBalance = String.format("%1$,.0f баллов", balance);

        return formattedBalance;
    }
}
