/*
 * Lists the device types held in the app user's settings, first fetching the settings when they or
 * their device settings are missing. onCreate wires the toolbar, binds a ChooseTypeAdapter to the
 * list view and only then calls loadList. loadList gives the adapter either the cached or the
 * freshly loaded type list and appends one footer for a non-empty list. Tapping a row opens
 * ChooseBrandActivity through the adapter.
 */
package brivirel.ru.brivirel_2_android.Activity.ChooseType;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

import brivirel.ru.brivirel_2_android.Activity.BaseActivity.BaseActivity;
import brivirel.ru.brivirel_2_android.Model.Api.ApiListener.SettingsApiListener;
import brivirel.ru.brivirel_2_android.Model.App.App;
import brivirel.ru.brivirel_2_android.Model.DeviceSettings.DeviceType;
import brivirel.ru.brivirel_2_android.Model.Settings.Settings;
import brivirel.ru.brivirel_2_android.R;

public class ChooseTypeActivity extends BaseActivity {

    private ChooseTypeAdapter chooseTypeAdapter;
    private ListView listViewDeviceList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_type);
        setTitle(getResources().getString(R.string.title_choose_type));
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        // The back arrow finishes this screen.
        toolbar.setNavigationOnClickListener(v -> finish());
        chooseTypeAdapter = new ChooseTypeAdapter(this);
        listViewDeviceList = findViewById(R.id.deviceListView);
        // The adapter has to be bound before loadList, whose cached branch calls chooseTypeAdapter
        // and listViewDeviceList immediately.
        listViewDeviceList.setAdapter(chooseTypeAdapter);
        loadList();
    }

    private void loadList() {
        // Either a missing settings object or missing device settings triggers the fetch;
        // otherwise the cached type list is used without a request.
        if (App.getInstance().getAppUser().getSettings() == null ||
                App.getInstance().getAppUser().getSettings().getDeviceSettings() == null) {
            App.getInstance().api.getSettingsApi().getSettings(new SettingsApiListener() {
                @Override
                public void onSettingsLoaded(Settings settings) {
                    super.onSettingsLoaded(settings);
                    // Storing the loaded settings on the app user lets later openings, and
                    // ChooseBrandActivity, read them from cache instead of requesting again.
                    App.getInstance().getAppUser().setSettings(settings);
                    ArrayList<DeviceType> deviceTypesArrayList = settings.getDeviceSettings().getDeviceTypes();
                    chooseTypeAdapter.setDeviceTypesArrayList(deviceTypesArrayList);
                    // An empty type list gets no footer.
                    if (deviceTypesArrayList.size() > 0) {
                        addFooterToListView();
                    }
                }

                @Override
                public void onFailure(String errorData) {
                    super.onFailure(errorData);
                    // On failure the adapter keeps its initial empty list and the error text is
                    // shown as a short toast.
                    Toast.makeText(getApplicationContext(), errorData, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            ArrayList<DeviceType> deviceTypesArrayList = App.getInstance().getAppUser().getSettings().getDeviceSettings().getDeviceTypes();
            chooseTypeAdapter.setDeviceTypesArrayList(deviceTypesArrayList);
            if (deviceTypesArrayList.size() > 0) {
                addFooterToListView();
            }
        }

    }

    private void addFooterToListView() {
        LinearLayout footerView = (LinearLayout) getLayoutInflater().inflate(R.layout.list_view_footer, null);
        // The count check limits the list to a single unselectable footer even if this is called
        // again.
        if (listViewDeviceList.getFooterViewsCount() == 0) listViewDeviceList.addFooterView(footerView, null, false);
    }

}
