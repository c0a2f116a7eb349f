/*
 * Checks that getFormattedBalance picks the Russian noun form for points from the balance's last
 * one or two digits, and gives an empty string for a fractional balance.
 */
package brivirel.ru.brivirel_2_android.Model.AccountClient;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class AccountClientTest {

    @Test
    public void balanceTakesTheRussianPluralOfItsLastDigitsAndNoneForAFraction() {
        // Each row is an input, parsed as a double, and the text expected for it. Numbers ending
        // in 11 to 14 take the many form even though their last digit is 1 to 4.
        String[][] cases = {
                {"1", "1 балл"}, {"21", "21 балл"}, {"101", "101 балл"},
                {"2", "2 балла"}, {"4", "4 балла"}, {"33", "33 балла"},
                {"0", "0 баллов"}, {"5", "5 баллов"}, {"9", "9 баллов"}, {"10", "10 баллов"}, {"250", "250 баллов"},
                {"11", "11 баллов"}, {"12", "12 баллов"}, {"14", "14 баллов"}, {"111", "111 баллов"}, {"514", "514 баллов"},
                {"1.5", ""},
        };
        AccountClient account = new AccountClient();
        for (String[] c : cases) {
            account.setBalance(Double.parseDouble(c[0]));
            assertEquals(c[0], c[1], account.getFormattedBalance());
        }
    }
}
