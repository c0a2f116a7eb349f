/*
 * Builds a read-only list of loyalty levels. The levels come from the settings held by the App's
 * user, while the user to mark arrives serialized in the intent. Both are handed to
 * LevelsListAdapter, which renders the rows. Only onCreate runs here, and the toolbar's back arrow
 * finishes the screen.
 */
package brivirel.ru.brivirel_2_android.Activity.LevelList;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import brivirel.ru.brivirel_2_android.Activity.BaseActivity.BaseActivity;
import brivirel.ru.brivirel_2_android.Activity.LevelList.Adapter.LevelsListAdapter;
import brivirel.ru.brivirel_2_android.Model.App.App;
import brivirel.ru.brivirel_2_android.Model.RecyclerView.CustomItemDecoration;
import brivirel.ru.brivirel_2_android.Model.User.User;
import brivirel.ru.brivirel_2_android.R;

/**
 * Lists the loyalty levels of the stored settings, marking the level of the user passed as the
 * extra "user".
 */
public class LevelsListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_levels_list);
        setTitle(getResources().getString(R.string.title_levels_list));
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(v -> finish());

        // getSerializableExtra returns null when the launching intent has no "user" extra, so the
        // adapter may receive a null user.
        User user = (User) getIntent().getSerializableExtra("user");
        RecyclerView recyclerView = findViewById(R.id.recycler_view_levels);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new CustomItemDecoration(this, R.drawable.divider_levels_list));
        // Precondition: the App must exist and its user must hold settings, because each result in
        // this chain is dereferenced directly. On the login path, loadSettings in LoginActivity
        // stores them before MainActivity opens.
        recyclerView.setAdapter(new LevelsListAdapter(App.getInstance().getAppUser().getSettings().getAccountClientLevels(), user));
    }
}
