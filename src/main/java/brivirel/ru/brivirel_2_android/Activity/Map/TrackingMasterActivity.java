/*
 * Tracks the specialist assigned to the request held by App on a map, and shows the specialist's
 * details and actions. onCreate wires the views and asks for the map. The map callback places the
 * destination marker and fills the specialist card. It then positions the specialist marker from
 * the location stored with the request, or fetches it from the server. Event bus handlers move the
 * marker on location updates and offer to open the request info once work starts. The map, marker,
 * lastPosition and isFirstTime fields are shared between these paths, and updateCameraOnPosition
 * is the single place that draws the specialist marker.
 */
package brivirel.ru.brivirel_2_android.Activity.Map;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.picasso.Picasso;

import org.greenrobot.eventbus.Subscribe;

import permission.auron.com.marshmallowpermissionhelper.PermissionResult;

import brivirel.ru.brivirel_2_android.Activity.BaseActivity.BaseActivity;
import brivirel.ru.brivirel_2_android.Activity.RequestInfo.RequestInfoActivity;
import brivirel.ru.brivirel_2_android.Event.RequestUpdatedEvent;
import brivirel.ru.brivirel_2_android.Event.TechnicianChangeLocationEvent;
import brivirel.ru.brivirel_2_android.Helper.Animation.ExpandAnimation.ExpandAnimation;
import brivirel.ru.brivirel_2_android.Helper.CircleTransform.CircleTransform;
import brivirel.ru.brivirel_2_android.Model.Api.ApiListener.RequestApiListener;
import brivirel.ru.brivirel_2_android.Model.App.App;
import brivirel.ru.brivirel_2_android.Model.Request.Request;
import brivirel.ru.brivirel_2_android.Model.Technician.Technician;
import brivirel.ru.brivirel_2_android.Model.Technician.TechnicianLocation;
import brivirel.ru.brivirel_2_android.R;

public class TrackingMasterActivity extends BaseActivity {

    public SupportMapFragment fragmentMap;
    public GoogleMap map;
    public TextView textViewMasterName, textViewMasterOrganization, textViewMasterInfo;
    public LinearLayout layoutMasterInfo;
    public Button buttonCallToSpecialist, buttonApplyWork, buttonMasterInfo;
    public FloatingActionButton fabFindMasterLocation;
    /**
     * Tracks whether the info panel is open, so one click listener can both expand and collapse
     * it.
     */
    public boolean isExpanded;
    public RatingBar ratingBarMasterRating;
    public LinearLayout contentMasterInfo;
    public ExpandAnimation animation;
    /**
     * True until the first camera move, which zooms in; onResume also skips the server refresh
     * while it is true.
     */
    private boolean isFirstTime;
    private Marker marker;
    /**
     * Last known specialist position, used by the find-location button to recenter the map.
     */
    private LatLng lastPosition;
    private Request trackingRequest;
    /**
     * Full height of the info panel, measured once after layout and used as the expand target.
     */
    private int targetHeight;

    private View.OnClickListener onButtonFindMasterLocationClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            cleanMarker();
            // If no position is known yet, updateCameraOnPosition returns without adding a marker.
            updateCameraOnPosition(map, lastPosition);
        }
    };

    private View.OnClickListener onButtonMasterInfoClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (isExpanded) {
                ExpandAnimation.collapse(layoutMasterInfo);
                buttonMasterInfo.setBackgroundResource(R.drawable.ic_arrow_dropdown_down);
                isExpanded = false;
            } else {
                ExpandAnimation.expand(layoutMasterInfo, targetHeight);
                buttonMasterInfo.setBackgroundResource(R.drawable.ic_arrow_dropdown_up);
                isExpanded = true;
            }
        }
    };


    private View.OnClickListener onButtonCallMasterClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Dials the text shown on the button, which is the formatted number set in
            // getSpecialistPosition.
            Uri number = Uri.parse("tel:" + buttonCallToSpecialist.getText().toString());
            final Intent intent = new Intent(Intent.ACTION_VIEW, number);
            if (isPermissionGranted(TrackingMasterActivity.this, Manifest.permission.CALL_PHONE)) {
                startActivity(intent);
            } else {
                // Without CALL_PHONE the user is asked first, and the intent only starts if
                // permission is granted; both denial outcomes do nothing.
                askCompactPermission(Manifest.permission.CALL_PHONE, new PermissionResult() {
                    @Override
                    public void permissionGranted() {
                        startActivity(intent);
                    }

                    @Override
                    public void permissionDenied() {

                    }

                    @Override
                    public void permissionForeverDenied() {

                    }
                });
            }
        }
    };

    private View.OnClickListener onButtonApplyWorkClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showProgressBar();
            // Confirms the tracked request on the server; on success the screen closes, and on
            // failure it stays open with the error.
            App.getInstance().api.getRequestApi().confirmRequest(trackingRequest.getRequestId(), new RequestApiListener() {
                @Override
                public void onRequestLoaded(Request request) {
                    super.onRequestLoaded(request);
                    hideProgressBar();
                    Toast.makeText(TrackingMasterActivity.this, "Статус заявки успешно сменен", Toast.LENGTH_SHORT).show();
                    finish();
                }

                @Override
                public void onFailure(String error) {
                    super.onFailure(error);
                    hideProgressBar();
                    Snackbar.make(view, error, Snackbar.LENGTH_SHORT).show();
                }
            });
        }
    };

    // Inserts dashes and brackets counting from the end; on a too short number keeps what was done so far
    private static String formatPhoneNumber(String phone) {
        // Each step counts from the current end, so earlier insertions do not shift later ones.
        // For example, "12345678901" becomes "123456789-01", then "1234567-89-01", then
        // "1234)567-89-01", then "1(234)567-89-01". A null phone throws on the first step and is
        // returned as null.
        try {
            phone = phone.substring(0, phone.length() - 2) + "-"
                    + phone.substring(phone.length() - 2);

            phone = phone.substring(0, phone.length() - 5) + "-"
                    + phone.substring(phone.length() - 5);

            phone = phone.substring(0, phone.length() - 9) + ")"
                    + phone.substring(phone.length() - 9);

            phone = phone.substring(0, phone.length() - 13) + "("
                    + phone.substring(phone.length() - 13);
        } catch (Exception ignored) {}
        return phone;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tracking_master);
        prepareToolbar();
        // The request must be loaded before prepareViews, because setupButtons reads its status
        // and the map callback reads its address and technician.
        trackingRequest = App.getInstance().getRequest();
        prepareViews();
        isExpanded = false;
        // Starts true so the first position found is zoomed in on, and the first onResume does not
        // fetch it again.
        isFirstTime = true;
        animation = new ExpandAnimation();
    }

    private void prepareToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        setTitle(getResources().getString(R.string.title_tracking_master));
        toolbar.setNavigationOnClickListener(v -> finish());
    }

    private void prepareViews() {
        fragmentMap = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_tracking);
        // The map arrives asynchronously, so everything that needs it runs from the callback
        // rather than here.
        fragmentMap.getMapAsync(prepareOnMapReadyCallback());
        textViewMasterName = findViewById(R.id.text_view_master_name);
        textViewMasterOrganization = findViewById(R.id.text_view_master_org);
        textViewMasterInfo = findViewById(R.id.text_view_master_info);
        layoutMasterInfo = findViewById(R.id.layout_master_info);
        contentMasterInfo = findViewById(R.id.content_tracking_master_info);
        // The panel, its content and the arrow button share one toggle listener, so clicking any
        // of them opens or closes the panel.
        layoutMasterInfo.setOnClickListener(onButtonMasterInfoClick);
        contentMasterInfo.setOnClickListener(onButtonMasterInfoClick);
        ratingBarMasterRating = findViewById(R.id.rating_bar_master_rating);
        prepareButtons();
    }

    private void prepareButtons() {
        buttonCallToSpecialist = findViewById(R.id.button_call_master);
        buttonApplyWork = findViewById(R.id.button_apply_work);
        fabFindMasterLocation = findViewById(R.id.fab_find_master_location);
        buttonMasterInfo = findViewById(R.id.button_master_info);
        setupButtons();
    }

    private void setupButtons() {
        buttonCallToSpecialist.setOnClickListener(onButtonCallMasterClick);
        fabFindMasterLocation.setOnClickListener(onButtonFindMasterLocationClick);
        buttonMasterInfo.setOnClickListener(onButtonMasterInfoClick);
        // The confirm button appears and is wired only for requests on hold; otherwise it is
        // removed from the layout.
        if (trackingRequest.getStatus() == Request.STATUS_ON_HOLD) {
            buttonApplyWork.setVisibility(View.VISIBLE);
            buttonApplyWork.setOnClickListener(onButtonApplyWorkClick);
        } else {
            buttonApplyWork.setVisibility(View.GONE);
        }
        measureTargetHeight();
    }

    private void measureTargetHeight() {
        LinearLayout layoutMasterInfo = findViewById(R.id.layout_master_info);
        layoutMasterInfo.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself so the height is taken from the first layout pass
                // only, before any collapse changes it.
                layoutMasterInfo.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                targetHeight = layoutMasterInfo.getMeasuredHeight();
            }
        });
    }

    private OnMapReadyCallback prepareOnMapReadyCallback() {
        return map -> {
            this.map = map;
            // Only the user's own location layer needs a location permission; the destination and
            // the specialist are shown either way.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                this.map.setMyLocationEnabled(true);
            }
            // The map's own location button and toolbar are turned off; the floating button
            // recenters on the specialist instead.
            this.map.getUiSettings().setMyLocationButtonEnabled(false);
            this.map.getUiSettings().setMapToolbarEnabled(false);
            // The progress bar shown here is hidden in getSpecialistPosition, after the card has
            // been filled.
            showProgressBar();
            if (trackingRequest.getAddressInfo() != null) {
                LatLng position = new LatLng(trackingRequest.getAddressInfo().getLatitude(), trackingRequest.getAddressInfo().getLongitude());
                this.map.addMarker(new MarkerOptions().position(position).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_location_36dp)).title("Место назначения"));
            }
            // The specialist is placed only after the map is stored, because
            // updateCameraOnPosition needs it.
            getSpecialistPosition();
        };
    }

    private void getSpecialistPosition() {
        Technician technician = trackingRequest.getTechnician();
        // The name is set only when present, so a missing name leaves the layout's text in place.
        if (technician.getName() != null) {
            textViewMasterName.setText(technician.getName());
        }
        textViewMasterOrganization.setText("Организация: " + technician.getOrganization().getName());
        String phone = formatPhoneNumber(technician.getPhone());
        buttonCallToSpecialist.setText(phone);
        // The organization rating is shown on a five-star scale.
        ratingBarMasterRating.setMax(5);
        ratingBarMasterRating.setRating(technician.getOrganization().getRating());


        textViewMasterInfo.setText(technician.getDescription());

        ImageView imageViewMasterPhoto = findViewById(R.id.image_view_master_photo);
        String url = trackingRequest.getTechnician().getImage();
        // The photo shows a placeholder until the image loads and is cropped to a circle.
        Picasso.get().load(url).placeholder(R.drawable.ic_img_error).transform(new CircleTransform()).into(imageViewMasterPhoto);
        hideProgressBar();
        TechnicianLocation technicianLocation = trackingRequest.getTechnicianLocation();
        // A location stored with the request is used directly; without one, it is fetched from the
        // server.
        if (technicianLocation != null) {
            double lat = technicianLocation.getLatitude();
            double lng = technicianLocation.getLongitude();
            lastPosition = new LatLng(lat, lng);
            updateCameraOnPosition(map, lastPosition);
        } else {
            getTechnicianPositionFromServer();
        }
    }

    private void getTechnicianPositionFromServer() {
        App.getInstance().api.getRequestApi()
                .getTechnicianLocation(
                        trackingRequest.getRequestId(), new RequestApiListener() {
                            @Override
                            public void onTechnicianLocationLoaded(LatLng technicianLocation) {
                                super.onTechnicianLocationLoaded(technicianLocation);
                                // Stored so the find-location button can recenter on this position
                                // later.
                                lastPosition = technicianLocation;
                                updateCameraOnPosition(map, technicianLocation);
                            }

                            @Override
                            public void onFailure(String error) {
                                super.onFailure(error);
                                // A Snackbar needs a view to attach to, so a Toast is used when
                                // the content view cannot be found.
                                View view = findViewById(R.id.content_tracking_master);
                                if (view != null) {
                                    Snackbar.make(view, "Не удалось получить местоположение специалиста", Snackbar.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(TrackingMasterActivity.this, "Не удалось получить местоположение специалиста", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
    }

    private void updateCameraOnPosition(GoogleMap map, LatLng currentPosition) {
        // Nothing to show before the map is ready or a position is known; the map callback shows
        // the position it finds.
        if (map == null || currentPosition == null) return;
        // Only one specialist marker exists at a time; the old one is removed before the new one
        // is added.
        cleanMarker();
        marker = map.addMarker(new MarkerOptions().position(currentPosition).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_specialist_car)).title("Специалист"));
        if (isFirstTime) {
            // The first move zooms to level 18; later moves keep whatever zoom the user has
            // chosen.
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(currentPosition, 18));
            isFirstTime = false;
        } else {
            map.animateCamera(CameraUpdateFactory.newLatLng(currentPosition));
        }
    }

    private void cleanMarker() {
        // The field keeps pointing at the removed marker until the next call replaces it.
        if (marker != null) {
            marker.remove();
        }
    }

    private void showTransitionDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setMessage("Специалист начал работу по вашему заказу.");
        // Accepting loads the full request and moves to its info screen.
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Принять", (dialog, which) -> startInfoActivity());
        alertDialog.show();
    }

    private void startInfoActivity() {
        showProgressBar();
        App.getInstance().api
                .getRequestApi()
                .infoRequest(
                        trackingRequest.getRequestId(), new RequestApiListener() {
                            @Override
                            public void onRequestLoaded(Request request) {
                                super.onRequestLoaded(request);
                                hideProgressBar();
                                // The loaded request is stored in App so the info activity opens
                                // with the current data.
                                App.getInstance().request = request;
                                Intent requestInfoIntent = new Intent(TrackingMasterActivity.this, RequestInfoActivity.class);
                                startActivity(requestInfoIntent);
                                // Finishing removes the tracking screen, so going back does not
                                // return to it.
                                finish();
                            }

                            @Override
                            public void onFailure(String error) {
                                super.onFailure(error);
                                hideProgressBar();
                                Snackbar.make(findViewById(R.id.content_tracking_master), error, Snackbar.LENGTH_SHORT).show();
                            }
                        });
    }

    @Subscribe
    public void onTechnicianChangeLocationEvent(TechnicianChangeLocationEvent event) {
        // Events for other requests are ignored.
        if (event.requestId == trackingRequest.getRequestId()) {
            LatLng newPosition = new LatLng(event.latitude, event.longitude);
            updateCameraOnPosition(map, newPosition);
            // The position is stored even while the map is not ready yet, so the find button can
            // use it later.
            lastPosition = newPosition;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!isFirstTime) {
            // On later resumes the position is fetched again after 500 ms, since it may have
            // changed while the screen was hidden.
            new Handler().postDelayed(this::getTechnicianPositionFromServer, 500);
        }
    }

    @Subscribe
    public void onRequestUpdatedEvent(RequestUpdatedEvent event) {
        // Only a change of this request to work in progress prompts the dialog.
        if (event.requestId == trackingRequest.getRequestId() && event.status == Request.STATUS_WORK_IN_PROGRESS) {
            showTransitionDialog();
        }
    }
}
