/*
 * Lets the user pick a default navigation app from the choices passed in, and saves the pick. The
 * constructor shows one radio button per recognised package and maps each button's view id to its
 * MapChoice. The confirm button reads the checked button back through that map, writes the choice
 * to LocalCache and updates the Set screen.
 */
package com.caltevan.shuttle.ui.widget.popup;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.RadioButton;

import com.caltevan.shuttle.R;
import com.caltevan.shuttle.data.bean.MapChoice;
import com.caltevan.shuttle.ui.Set;
import com.caltevan.shuttle.util.Dip;
import com.caltevan.shuttle.util.LocalCache;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectMapPopup extends BasePopup {
    private RadioButton radioG;
    private RadioButton radioB;
    private RadioButton radioT;
    /**
     * Keyed by radio button view id; only buttons whose package appeared in the list get an entry.
     */
    private Map<Integer, MapChoice> mapRadio = new HashMap<>();

    public SelectMapPopup(final Context context, List<MapChoice> list, View popupPanel, int width, int height) {
        super(popupPanel, width, height, 0, true);
        setOutSideCancelable();
        // Each button gets its own getDrawable result, bounded to 25 dp square and placed on the
        // right of its text.
        Drawable drawable = context.getResources().getDrawable(R.drawable.radio_button);
        drawable.setBounds(0, 0, Dip.dip2px(context, 25), Dip.dip2px(context, 25));
        radioG = (RadioButton) popupPanel.findViewById(R.id.popup_map_gaode);
        radioG.setCompoundDrawables(null, null, drawable, null);
        radioB = (RadioButton) popupPanel.findViewById(R.id.popup_map_baidu);
        Drawable drawableB = context.getResources().getDrawable(R.drawable.radio_button);
        drawableB.setBounds(0, 0, Dip.dip2px(context, 25), Dip.dip2px(context, 25));
        radioB.setCompoundDrawables(null, null, drawableB, null);
        radioT = (RadioButton) popupPanel.findViewById(R.id.popup_map_tencent);
        Drawable drawableT = context.getResources().getDrawable(R.drawable.radio_button);
        drawableT.setBounds(0, 0, Dip.dip2px(context, 25), Dip.dip2px(context, 25));
        radioT.setCompoundDrawables(null, null, drawableT, null);
        // Package names other than the three in the switch are skipped; a repeated package
        // replaces the earlier MapChoice for its button.
        for (MapChoice map : list) {
            switch (map.getPackageName()) {
                case "com.autonavi.minimap":
                    radioG.setVisibility(View.VISIBLE);
                    mapRadio.put(radioG.getId(), map);
                    break;
                case "com.baidu.BaiduMap":
                    radioB.setVisibility(View.VISIBLE);
                    mapRadio.put(radioB.getId(), map);
                    break;
                case "com.tencent.map":
                    radioT.setVisibility(View.VISIBLE);
                    mapRadio.put(radioT.getId(), map);
                    break;
            }
        }
        popupPanel.findViewById(R.id.popup_map_ensure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs a checked button with an entry in mapRadio; without one the tap does
                // nothing. Checks run in B, G, T order.
                MapChoice map = null;
                if (radioB.isChecked()) {
                    map = mapRadio.get(radioB.getId());
                } else if (radioG.isChecked()) {
                    map = mapRadio.get(radioG.getId());
                } else if (radioT.isChecked()) {
                    map = mapRadio.get(radioT.getId());
                }
                if (map == null) return;
                // Saved as package name, a comma, then display name, under the key
                // map_default_set.
                String set = map.getPackageName() + "," + map.getName();
                LocalCache.writeSimpleString(context, "map_default_set", set);
                ((Set) context).mapDefault.setHintText(map.getName());
                dismiss();
            }
        });
        popupPanel.findViewById(R.id.popup_map_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Index 0 checks G, 1 checks B and 2 checks T, and any other value changes nothing. This order
     * differs from the B, G, T order the confirm handler checks in.
     */
    public void setIndexChecked(int index) {
        switch (index) {
            case 0:
                radioG.setChecked(true);
                break;
            case 1:
                radioB.setChecked(true);
                break;
            case 2:
                radioT.setChecked(true);
                break;
        }
    }
}
