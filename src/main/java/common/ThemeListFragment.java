/*
 * Lists the server's items of one type. newInstance stores the type in the arguments,
 * onActivityCreated queues a Volley request for it, and the response fills a list of names. items
 * keeps the raw array so that a click can look up the package at the same position.
 */
package common;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.*;

import app.theme.R;
import app.theme.charming.woman.beforerainstorm.ThemeApp;

import com.android.volley.*;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.*;

public class ThemeListFragment extends ListFragment implements Response.Listener<JSONObject>, Response.ErrorListener {
  private JSONArray items;

  public static ThemeListFragment newInstance(int type) {
    ThemeListFragment fragment = new ThemeListFragment();
    Bundle args = new Bundle();
    args.putInt("type", type);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    setEmptyText(getString(R.string.empty));
    // UrlParams supplies the leading ?, so the URL ends like ?pkg=p&vc=3&type=101. ThemeApp's
    // queue must already exist.
    ThemeApp.getRequestQueue().add(new JsonObjectRequest(ServerConfig.THEME_LIST_URL + UrlParams.build(getActivity())
            + "&type=" + getArguments().getInt("type"), null, this, this));
  }

  @Override
  public void onResponse(JSONObject response) {
    items = response.optJSONArray("items");
    String[] names = new String[items.length()];
    for (int i = 0; i < names.length; i++) {
      // A missing name shows as an empty string, which keeps names aligned with items by index.
      names[i] = items.optJSONObject(i).optString("name");
    }
    setListAdapter(new ArrayAdapter<String>(AppInitializer.getContext(), android.R.layout.simple_list_item_1, names));
  }

  @Override
  public void onErrorResponse(VolleyError error) {
    // An empty adapter on failure replaces the ListFragment progress spinner with the empty text.
    setListAdapter(new ArrayAdapter<String>(AppInitializer.getContext(), android.R.layout.simple_list_item_1));
  }

  @Override
  public void onListItemClick(ListView l, View v, int position, long id) {
    startActivity(new Intent(Intent.ACTION_VIEW,
            Uri.parse("market://details?id=" + items.optJSONObject(position).optString("package"))));
  }
}
