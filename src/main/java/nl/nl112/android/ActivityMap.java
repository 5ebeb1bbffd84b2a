/*
 * Shows where a news message happened: a map with one titled marker at the message's coordinates.
 * onCreate decodes the message from the intent and then requests the map. The map arrives later
 * through onMapReady, which reads the decoded message, so the field must be set before getMapAsync
 * is called.
 */
package nl.nl112.android;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;

import nl.nl112.android.services_kt.repositories.news.models.NewsMessageViewModel;

/**
 * Shows the place of a news message on a map. Started with the extra "news_item": the message as
 * Gson JSON.
 */
public class ActivityMap extends AppCompatActivity implements OnMapReadyCallback {

    private NewsMessageViewModel _newsMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);

        // Gson fills the model from the JSON by field name, so the sender must encode this same
        // class.
        _newsMessage = new Gson().fromJson(getIntent().getStringExtra("news_item"), NewsMessageViewModel.class);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    public NewsMessageViewModel getNewsMessage() {
        return _newsMessage;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        LatLng position = new LatLng(_newsMessage.getLatitude(), _newsMessage.getLongitude());
        googleMap.addMarker(new MarkerOptions().position(position).title(_newsMessage.getTitle()));
        // moveCamera jumps without animation and centres on the marker at zoom level 15.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 15f));
    }
}
