/*
 * Lists the device brands held in the app user's settings, first fetching the settings from the
 * server when they or their device settings are missing. onCreate sets the layout, and
 * prepareViews binds a ChooseBrandAdapter to the list view before loadList runs. Both branches of
 * loadList hand the brand list to that adapter and, when the list has entries, append one footer
 * row. Row taps are handled inside the adapter.
 */
package brivirel.ru.brivirel_2_android.Activity.ChooseBrand;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

import brivirel.ru.brivirel_2_android.Activity.BaseActivity.BaseActivity;
import brivirel.ru.brivirel_2_android.Model.Api.ApiListener.SettingsApiListener;
import brivirel.ru.brivirel_2_android.Model.App.App;
import brivirel.ru.brivirel_2_android.Model.DeviceSettings.DeviceBrand;
import brivirel.ru.brivirel_2_android.Model.Settings.Settings;
import brivirel.ru.brivirel_2_android.R;

public class ChooseBrandActivity extends BaseActivity {

    private ChooseBrandAdapter chooseBrandAdapter;
    private ListView listViewBrand;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_brand);
        // prepareViews must come first, because the cached branch of loadList uses
        // chooseBrandAdapter and listViewBrand at once and both would still be null.
        prepareViews();
        loadList();
    }

    private void prepareViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        // The back arrow simply finishes this screen, returning to the activity below it.
        toolbar.setNavigationOnClickListener(v -> finish());
        setTitle(getResources().getString(R.string.title_choose_brand));
        chooseBrandAdapter = new ChooseBrandAdapter(this);
        listViewBrand = findViewById(R.id.brandListView);
        listViewBrand.setAdapter(chooseBrandAdapter);
    }

    private void loadList() {
        // The network call is made if either the settings object or its device settings is null;
        // otherwise the cached brand list is shown with no request.
        if (App.getInstance().getAppUser().getSettings() == null || App.getInstance().getAppUser().getSettings().getDeviceSettings() == null) {
            App.getInstance().api.getSettingsApi().getSettings(new SettingsApiListener() {
                @Override
                public void onSettingsLoaded(Settings settings) {
                    // Caching the fetched settings on the app user lets later visits take the else
                    // branch and skip the request.
                    App.getInstance().getAppUser().setSettings(settings);
                    ArrayList<DeviceBrand> deviceBrandsArrayList = settings.getDeviceSettings().getDeviceBrands();
                    chooseBrandAdapter.setDeviceBrandsArrayList(deviceBrandsArrayList);
                    // The footer is added only for a non-empty list, so a server returning zero
                    // brands shows an empty list with no footer.
                    if (deviceBrandsArrayList.size() > 0) {
                        addFooterToListView();
                    }
                }

                @Override
                public void onFailure(String errorData) {
                    super.onFailure(errorData);
                    // On failure the list keeps the adapter's initial empty list and the error
                    // text appears as a short toast.
                    Toast.makeText(getApplicationContext(), errorData, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            ArrayList<DeviceBrand> deviceBrandsArrayList = App.getInstance().getAppUser().getSettings().getDeviceSettings().getDeviceBrands();
            chooseBrandAdapter.setDeviceBrandsArrayList(deviceBrandsArrayList);
            if (deviceBrandsArrayList.size() > 0) {
                addFooterToListView();
            }
        }
    }

    private void addFooterToListView() {
        LinearLayout footer = (LinearLayout) getLayoutInflater().inflate(R.layout.list_view_footer, null);
        // The count check keeps the footer to one even if this runs again, though a footer view is
        // still inflated on every call; passing false makes the footer unselectable.
        if (listViewBrand.getFooterViewsCount() == 0) {
            listViewBrand.addFooterView(footer, null, false);
        }
    }
}
