/*
 * Adapts a list of list_Item entries to a list view, building one row per entry that shows the
 * item's image resource and the two strings from getName and getAddress. The list must hold
 * list_Item objects, because getView casts each entry to that type. Each call inflates a new row
 * from the constructor's layout id.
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

public class ListAdapter extends ArrayAdapter {
     private int resourceId; //子项布局id

     public ListAdapter(Context context, int itemLayoutResourceId, List<list_Item> data) {
          //必须实现的父类构造器，itemLayoutResourceId为子项布局id
          super(context, itemLayoutResourceId,data);
          resourceId = itemLayoutResourceId;
     }

     //列表显示每一行时调用这个方法
     public View getView(int position, View convertView, ViewGroup parent) {
          //获得每个子项的Item内容
          list_Item item = (list_Item)getItem(position);

          //resourece的值一开始为子项布局id，vIew可看作子项布局总管理器
          View view = LayoutInflater.from(getContext()).inflate(resourceId,null);

          //获得子项布view对应id的图片内容
          ImageView image = (ImageView) view.findViewById(R.id.image1);

          //获得子项布view对应id的文本内容
          TextView name_text = (TextView) view.findViewById(R.id.tet1);
          TextView address_text = (TextView) view.findViewById(R.id.tet2);

          //设置子项布局的图片内容
          image.setImageResource(item.getImageId());

          //设置子项布局的文本内容
          name_text.setText(item.getName());
          address_text.setText(item.getAddress());

          //返回这一行的子项布局
          return view;
     }
}
