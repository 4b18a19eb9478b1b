/*
 * Builds each file-list row from a Path_Item by showing its icon in image2 and its name in
 * tet_name. A new row view is inflated on every call, because convertView is never reused.
 */
package com.example.bluetooth_test;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class PathAdapter extends ArrayAdapter {
    private int resourceId;

    public PathAdapter(Context context, int resource, List<Path_Item> objects) {
        super(context, resource, objects);
        this.resourceId=resource;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        Path_Item item= (Path_Item) getItem(position);
        View view = LayoutInflater.from(getContext()).inflate(resourceId,null);
        ImageView itimg =(ImageView)view.findViewById(R.id.image2);
        TextView ittext=(TextView)view.findViewById(R.id.tet_name);
        itimg.setImageResource(item.getImageId());
        ittext.setText(item.getName());
        return view;
    }
}
