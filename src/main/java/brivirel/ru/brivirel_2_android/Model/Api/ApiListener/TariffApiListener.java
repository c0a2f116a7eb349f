/*
 * Callback for tariff calls that delivers either a loaded tariff list or a signal that the tariff
 * changed; both do nothing by default.
 */
package brivirel.ru.brivirel_2_android.Model.Api.ApiListener;

import java.util.ArrayList;

import brivirel.ru.brivirel_2_android.Model.Tariff.Tariff;
import brivirel.ru.brivirel_2_android.Model.Utils.BaseListener;

public class TariffApiListener extends BaseListener {
    public void onTariffListLoaded(ArrayList<Tariff> tariffList) {};
    public void onTariffChanged() {};
}
