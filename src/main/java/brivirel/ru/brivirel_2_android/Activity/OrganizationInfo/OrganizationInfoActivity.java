/*
 * Shows the organization held by App, with its device types, brands and rating, and lets the user
 * flip its blocked state on the server. A click changes the local flag first and then calls
 * blockOrganization. On success the button label and colour are redrawn from the new flag and a
 * confirmation dialog appears. On failure the flag is flipped back and the server message is
 * shown. onCreate must call prepareViews before prepareVariables, because loading the info writes
 * into the views found there, and setTitle needs the organization that prepareVariables reads.
 */
package brivirel.ru.brivirel_2_android.Activity.OrganizationInfo;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import brivirel.ru.brivirel_2_android.Activity.BaseActivity.BaseActivity;
import brivirel.ru.brivirel_2_android.Model.Api.ApiListener.OrganizationApiListener;
import brivirel.ru.brivirel_2_android.Model.App.App;
import brivirel.ru.brivirel_2_android.Model.Organization.Organization;
import brivirel.ru.brivirel_2_android.R;

public class OrganizationInfoActivity extends BaseActivity
{
    private Context context;
    private Organization organization;
    private static final int MAX_RATING = 5;

    private TextView textViewOrganizationsBrands;
    private TextView textViewOrganizationsTypes;
    private Button buttonBlockOrganization;
    private RatingBar ratingBarOrganizationRating;

    /**
     * Built when the activity instance is created, so it already exists when prepareViews attaches
     * it to the button.
     */
    private View.OnClickListener onButtonBlockOrgClick = new View.OnClickListener()
    {
        @Override
        public void onClick(final View view)
        {
            // The flag is flipped before the request so both callbacks read the intended state:
            // the success path draws the button and dialog from it, and the failure path reverts
            // it.
            organization.setBlocked(!organization.isBlocked());
            App.getInstance().api.getOrganizationApi().blockOrganization(organization.getOrganizationId(), new OrganizationApiListener()
                {
                    @Override
                    public void onOrganizationBlocked()
                    {
                        super.onOrganizationBlocked();

                        // Redrawn from the already-flipped flag with the same label and colour
                        // mapping that loadOrganizationInfo uses for the initial state.
                        buttonBlockOrganization.setText(organization.isBlocked() ? "Разблокировать" : "Заблокировать");
                        buttonBlockOrganization.setBackgroundResource(organization.isBlocked() ? R.drawable.button_small_blue : R.drawable.button_small_red);
                        showDialog();
                    }

                    @Override
                    public void onFailure(String message)
                    {
                        super.onFailure(message);
                        // The server state is unchanged, so the local flag goes back too.
                        organization.setBlocked(!organization.isBlocked());
                        // The clicked view is captured as final so the snackbar can anchor to it
                        // from inside the callback.
                        Snackbar.make(view, message, Snackbar.LENGTH_SHORT).show();
                    }
                }

            );
        }
    };

    /**
     * Builds the dialog from the context field, which prepareVariables sets, and reads the flag at
     * call time, so it must run after the flip. Because the dialog is not cancelable, back and
     * outside touches do nothing and only OK closes it.
     */
    private void showDialog()
    {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.setCancelable(false);
        alertDialog.setMessage(organization.isBlocked() ? "Организация заблокирована" : "Организация разблокирована");

        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
        alertDialog.show();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_organization_info);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });

        prepareViews();
        prepareVariables();
        setTitle(organization.getName());
    }

    private void prepareVariables()
    {
        organization = App.getInstance().getOrganization();
        context = this;
        loadOrganizationInfo();
    }

    private void loadOrganizationInfo()
    {
        textViewOrganizationsTypes.setText(organization.getDeviceTypesString());
        textViewOrganizationsBrands.setText(organization.getDeviceBrandsString());
        // The star count is set before the rating, so a rating of 4.0 fills four of the five
        // stars.
        ratingBarOrganizationRating.setNumStars(MAX_RATING);
        ratingBarOrganizationRating.setRating(organization.getRating());

        // Blocked shows the unblock action on a blue background, unblocked shows the block action
        // on red.
        if (organization.isBlocked())
        {
            buttonBlockOrganization.setText("Pазблокировать");
            buttonBlockOrganization.setBackgroundResource(R.drawable.button_small_blue);
        }
        else
        {
            buttonBlockOrganization.setText("Заблокировать");
            buttonBlockOrganization.setBackgroundResource(R.drawable.button_small_red);
        }
    }

    private void prepareViews()
    {
        textViewOrganizationsBrands = findViewById(R.id.text_view_organizations_brands);
        textViewOrganizationsTypes = findViewById(R.id.text_view_organization_types);
        buttonBlockOrganization = findViewById(R.id.button_block_organization);
        ratingBarOrganizationRating = findViewById(R.id.rating_bar_organization_rating);

        // A single listener handles every click, and each click sends one block request for the
        // current organization id.
        buttonBlockOrganization.setOnClickListener(onButtonBlockOrgClick);
    }

}
