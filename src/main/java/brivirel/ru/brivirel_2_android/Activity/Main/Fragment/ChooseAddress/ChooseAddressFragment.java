/*
 * Lets the user choose an address in one of three ways: tapping the map, picking an autocomplete
 * suggestion, or using the device's last known location. Each way places a marker, moves the
 * camera and stores the coordinates in myPosition. The map and location paths also fill the search
 * field from a reverse-geocoded address. Each then asks the request API whether a request can be
 * created at that point. myPosition is the state the options-menu action checks: (0,0) means
 * nothing is chosen, and the text watcher resets it whenever the search field is emptied. On
 * creation the fragment also loads the current request, which decides whether the button leading
 * to it is shown.
 */
package brivirel.ru.brivirel_2_android.Activity.Main.Fragment.ChooseAddress;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.seatgeek.placesautocomplete.DetailsCallback;
import com.seatgeek.placesautocomplete.OnPlaceSelectedListener;
import com.seatgeek.placesautocomplete.PlacesAutocompleteTextView;
import com.seatgeek.placesautocomplete.model.Place;
import com.seatgeek.placesautocomplete.model.PlaceDetails;

import permission.auron.com.marshmallowpermissionhelper.PermissionResult;

import brivirel.ru.brivirel_2_android.Activity.BaseFragment.BaseFragment;
import brivirel.ru.brivirel_2_android.Activity.ChooseType.ChooseTypeActivity;
import brivirel.ru.brivirel_2_android.Activity.RequestInfo.RequestInfoActivity;
import brivirel.ru.brivirel_2_android.Helper.LocationHelper.LocationHelper;
import brivirel.ru.brivirel_2_android.Model.Api.ApiListener.RequestApiListener;
import brivirel.ru.brivirel_2_android.Model.App.App;
import brivirel.ru.brivirel_2_android.Model.Request.AddressInfo;
import brivirel.ru.brivirel_2_android.Model.Request.Request;
import brivirel.ru.brivirel_2_android.Model.StringHelper;
import brivirel.ru.brivirel_2_android.R;

public class ChooseAddressFragment extends BaseFragment {


    /**
     * Root view inflated in onCreateView. The Snackbars in this fragment anchor on it.
     */
    private View view;
    /**
     * The hosting activity, captured in onCreateView. It is used for permission checks, geocoding,
     * system services and intents.
     */
    private Context context;
    /**
     * Coordinates of the chosen address, with (0,0) meaning no choice. onOptionsItemSelected
     * accepts a position only when both latitude and longitude are non-zero, so (0, 37.6) is also
     * treated as unset.
     */
    private LatLng myPosition;
    /**
     * Marker for the current choice. cleanMarker removes it before most paths add a new one.
     */
    private Marker myMarker;
    private PlacesAutocompleteTextView autocompleteTextViewPlaces;
    /**
     * Last address text, taken from reverse geocoding or from place details.
     */
    private String addressString;
    private FloatingActionButton fabGoToMyRequest;
    /**
     * Holds the indefinite no-performers Snackbar so that a later positive availability answer can
     * dismiss it.
     */
    private Snackbar snackbar;
    /**
     * Null until onMapReady runs, because the map loads asynchronously.
     */
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_choose_address, container, false);
        getActivity().setTitle(getResources().getString(R.string.title_choose_address));
        setHasOptionsMenu(true);
        context = getActivity();

        // prepareViews must run before loadLastRequest, because the request callbacks toggle
        // fabGoToMyRequest, and prepareFabs assigns that field.
        prepareViews();
        loadLastRequest();
        checkPlayServices();

        return view;
    }

    /**
     * Shows the address input form only when Google Play Services reports SUCCESS. Any other
     * result hides it.
     */
    private void checkPlayServices() {
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
            view.findViewById(R.id.form_input_address).setVisibility(View.VISIBLE);
        } else
            view.findViewById(R.id.form_input_address).setVisibility(View.GONE);
    }

    /**
     * Builds the map-ready callback. It stores the map, sets up the location layer according to
     * the granted permissions, then installs the click listener and the UI settings.
     */
    private OnMapReadyCallback prepareOnMapReadyCallback() {
        return new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map = googleMap;

                // When neither fine nor coarse location is granted, fine location is requested.
                // Only a grant enables the location layer and centres on the device; denial leaves
                // the map without it.
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                    askCompactPermission(Manifest.permission.ACCESS_FINE_LOCATION, new PermissionResult() {
                        @Override
                        public void permissionGranted() {
                            map.setMyLocationEnabled(true);
                            updateCameraOnMyPosition();
                        }

                        @Override
                        public void permissionDenied() {

                        }

                        @Override
                        public void permissionForeverDenied() {

                        }
                    });
                }

                // Covers fine location that was already granted. With only coarse permission
                // granted, neither this branch nor the request above enables the location layer.
                if(isPermissionGranted(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)){
                    map.setMyLocationEnabled(true);
                    updateCameraOnMyPosition();
                }

                // The click listener and UI settings are applied whatever the permission outcome.
                map.setOnMapClickListener(onMapClickListener);
                setMapUI();
            }
        };
    }

    /**
     * Fetches the user's current request. Only onRequestLoaded shows the go-to-request button and
     * stores the request in App, where onButtonGoToMyRequestClick and onOptionsItemSelected read
     * it. onSuccess and onFailure hide the button, and onFailure also shows the message.
     */
    private void loadLastRequest() {
        App.getInstance().api.getRequestApi().currentRequest(new RequestApiListener() {
            @Override
            public void onRequestLoaded(Request request) {
                super.onRequestLoaded(request);
                App.getInstance().request = request;
                fabGoToMyRequest.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess() {
                super.onSuccess();
                fabGoToMyRequest.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(String message) {
                super.onFailure(message);
                fabGoToMyRequest.setVisibility(View.GONE);
                Snackbar.make(view, message, Snackbar.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Hides the map toolbar, compass and built-in my-location button. The separate
     * find-my-location fab handles recentering instead.
     */
    private void setMapUI() {
        UiSettings uiSettings = map.getUiSettings();
        uiSettings.setMapToolbarEnabled(false);
        uiSettings.setMyLocationButtonEnabled(false);
        uiSettings.setCompassEnabled(false);
    }

    private void prepareViews() {
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map_address);
        mapFragment.getMapAsync(prepareOnMapReadyCallback());

        autocompleteTextViewPlaces = view.findViewById(R.id.places_autocomplete);
        autocompleteTextViewPlaces.setLanguageCode("ru_RU");
        setupAutocompleteTextView(autocompleteTextViewPlaces);
        // Starts at (0,0), the unset value, until one of the three selection paths runs.
        myPosition = new LatLng(0, 0);

        prepareFabs();
    }

    private void prepareFabs() {
        FloatingActionButton fabFindMyLocation = view.findViewById(R.id.fab_find_my_location);
        fabGoToMyRequest = view.findViewById(R.id.fab_go_to_my_request);

        fabFindMyLocation.setOnClickListener(onButtonFindMyLocationClick);
        fabGoToMyRequest.setOnClickListener(onButtonGoToMyRequestClick);
    }

    private void setupAutocompleteTextView(PlacesAutocompleteTextView placesAutocompleteTextView) {
        placesAutocompleteTextView.setDropDownBackgroundResource(R.drawable.background_dropdown_item);
        // The offset is in pixels, as for AutoCompleteTextView.
        placesAutocompleteTextView.setDropDownVerticalOffset(16);
        placesAutocompleteTextView.setOnPlaceSelectedListener(onPlaceSelectedListener);
        placesAutocompleteTextView.setOnKeyListener(onKeyListener);
        placesAutocompleteTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty address field drops the previously chosen position
                if (StringHelper.isEmpty(s.toString())) {
                    myPosition = new LatLng(0, 0);
                }
            }
        });
    }

    /**
     * Used by place selection. It sends myPosition, not newPosition, to the availability check, so
     * the caller must assign myPosition first. Zoom 18 gives a close street view.
     */
    private void updateCameraOnPosition(LatLng newPosition) {
        cleanMarker();
        myMarker = map.addMarker(new MarkerOptions()
                .position(newPosition)
                .icon(BitmapDescriptorFactory
                        .fromResource(R.drawable.ic_location_36dp)));
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(newPosition, 18.0f));
        sendRequestCanCreate(myPosition);
    }

    /**
     * Does nothing when no marker has been placed yet.
     */
    private void cleanMarker() {
        if(myMarker != null)
            myMarker.remove();
    }

    /**
     * Centres on the device's last known location. A null location (none cached) leaves everything
     * unchanged. This path adds a marker without removing the previous one, so the
     * find-my-location button calls cleanMarker before it.
     */
    private void updateCameraOnMyPosition() {
        FusedLocationProviderClient fusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());
        fusedLocationClient.getLastLocation()
                .addOnSuccessListener(location -> {
                    if (location != null
                            ) {
                        myPosition = new LatLng(location.getLatitude(), location.getLongitude());
                        map.animateCamera(CameraUpdateFactory.newLatLngZoom(myPosition, 18.0f));
                        myMarker = map.addMarker(new MarkerOptions()
                                .position(myPosition)
                                .icon(BitmapDescriptorFactory
                                        .fromResource(R.drawable.ic_location_36dp)));

                        // Writing the address into the field fires the text watcher. Dismissing
                        // the dropdown afterwards hides the suggestions that setText would
                        // otherwise pop up.
                        addressString = LocationHelper.getAddressString(context, myPosition);
                        autocompleteTextViewPlaces.setText(addressString);
                        autocompleteTextViewPlaces.dismissDropDown();
                        // setText with an empty address resets myPosition, as in onMapClick.
                        myPosition = new LatLng(location.getLatitude(), location.getLongitude());
                        sendRequestCanCreate(myPosition);
                    }
                });
    }

    /**
     * Asks the request API whether a request can be created at the given coordinates. A negative
     * answer shows an indefinite Snackbar and keeps it in snackbar. A positive answer dismisses
     * that Snackbar if it is still shown. An API failure shows its message briefly.
     */
    private void sendRequestCanCreate(LatLng position) {
        App.getInstance().api.getRequestApi().canCreateRequest(position.latitude, position.longitude, new RequestApiListener() {
            @Override
            public void canCreateRequest(boolean create) {
                super.canCreateRequest(create);
                if(!create){
                    snackbar = Snackbar.make(view, "На данный момент нет исполнителей в данном районе", Snackbar.LENGTH_INDEFINITE);
                    snackbar.show();
                }
                else if(snackbar != null && snackbar.isShown())
                    snackbar.dismiss();
            }

            @Override
            public void onFailure(String message) {
                super.onFailure(message);
                Snackbar.make(view, message, Snackbar.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Adds the menu whose action submits the chosen address through onOptionsItemSelected.
        inflater.inflate(R.menu.activity_menu_call, menu);
    }

    /**
     * Shows a long-duration Snackbar whose text may wrap to three lines, for the longer guidance
     * message.
     */
    private void showSnackBarError(String text) {
        Snackbar snack = Snackbar.make(view, text, Snackbar.LENGTH_LONG).setDuration(Snackbar.LENGTH_LONG);
        TextView textView = snack.getView().findViewById(android.support.design.R.id.snackbar_text);
        textView.setMaxLines(3);
        snack.show();
    }

    /**
     * Every menu item, whatever its id, runs this submit check after hiding the keyboard. Empty or
     * single-space text shows an "enter address" prompt. Text with a set myPosition is stored as
     * AddressInfo on the shared App request, opens ChooseTypeActivity and logs a
     * checkout-initiated event. Anything else asks the user to pick a point on the map or a
     * suggestion. Example: text typed by hand on a fresh screen, without picking a suggestion,
     * leaves myPosition at (0,0) and falls into the last branch.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.findViewById(R.id.content_choose_address).getWindowToken(), 0);

        String enteredAddress = autocompleteTextViewPlaces.getText().toString();
        if (enteredAddress.equals("") || enteredAddress.equals(" ")) {
            Snackbar.make(view.findViewById(R.id.content_choose_address),
                    "Введите адрес!", Snackbar.LENGTH_SHORT).show();
        } else if (myPosition != null && myPosition.latitude != 0 && myPosition.longitude != 0) {
            AddressInfo addressInfo = new AddressInfo();
            addressInfo.setAddressString(enteredAddress);
            addressInfo.setLatitude(myPosition.latitude);
            addressInfo.setLongitude(myPosition.longitude);

            App.getInstance().request.setAddressInfo(addressInfo);
            startActivity(new Intent(context, ChooseTypeActivity.class));
            AppEventsLogger logger = AppEventsLogger.newLogger(context);
            logger.logEvent(AppEventsConstants.EVENT_NAME_INITIATED_CHECKOUT);

        } else {
            showSnackBarError("Выберите адрес на карте или выберите через поиск адресов предложенный адрес во всплывающем окне");
        }
        return super.onOptionsItemSelected(item);
    }

    private View.OnClickListener onButtonFindMyLocationClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Removes the current marker first, because updateCameraOnMyPosition adds a new one
            // without removing the old.
            cleanMarker();
            updateCameraOnMyPosition();
        }
    };

    /**
     * Enter hides the soft keyboard. Returning false lets the field still handle the key itself.
     */
    private View.OnKeyListener onKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (event != null) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(autocompleteTextViewPlaces.getWindowToken(), 0);
                }
            }
            return false;
        }
    };

    private OnPlaceSelectedListener onPlaceSelectedListener = new OnPlaceSelectedListener() {
        @Override
        public void onPlaceSelected(@NonNull final Place place) {
            // A suggestion carries no coordinates, so a details lookup is needed. A failed lookup
            // drops the old position, which no longer matches the address text.
            autocompleteTextViewPlaces.getDetailsFor(place, new DetailsCallback() {
                @Override
                public void onSuccess(PlaceDetails placeDetails) {
                    addressString = placeDetails.formatted_address;
                    LatLng newPosition = new LatLng(placeDetails.geometry.location.lat, placeDetails.geometry.location.lng);
                    // Must come before updateCameraOnPosition, which passes myPosition to the
                    // availability check.
                    myPosition = newPosition;
                    updateCameraOnPosition(newPosition);
                }

                @Override
                public void onFailure(Throwable throwable) {
                    Log.d("test", "failure " + throwable);
                    myPosition = new LatLng(0, 0);
                }
            });
        }
    };

    /**
     * Tapping the map picks that point. It places a marker, reverse-geocodes the text, pans the
     * camera at the current zoom, then runs an availability check. Example: a tap at (55.75,
     * 37.62) stores that point in myPosition and sends those coordinates to canCreateRequest.
     */
    private GoogleMap.OnMapClickListener onMapClickListener = new GoogleMap.OnMapClickListener() {
        @Override
        public void onMapClick(LatLng newPosition) {
            cleanMarker();
            myMarker = map.addMarker(new MarkerOptions()
                    .position(newPosition)
                    .icon(BitmapDescriptorFactory
                            .fromResource(R.drawable.ic_location_36dp)));
            addressString = LocationHelper.getAddressString(context, newPosition);
            autocompleteTextViewPlaces.setText(addressString);
            autocompleteTextViewPlaces.dismissDropDown();
            map.animateCamera(CameraUpdateFactory.newLatLng(newPosition));
            // Assigned after setText, so if the text watcher reset myPosition to (0,0) for an
            // empty address, this overwrites it.
            myPosition = newPosition;
            sendRequestCanCreate(myPosition);
        }
    };

    /**
     * Opens the request screen only when a current request has been stored in App. Otherwise the
     * tap does nothing.
     */
    private View.OnClickListener onButtonGoToMyRequestClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (App.getInstance().request != null) {
                Intent intent = new Intent(context, RequestInfoActivity.class);
                startActivity(intent);
            }
        }
    };
}
