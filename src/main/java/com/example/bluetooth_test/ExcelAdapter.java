/*
 * Adapts a list of excel_Item rows to a list view, filling eleven text cells per row from the
 * item's getters and colouring each cell's background. The colour depends on two things: the
 * position last passed to setThisPosition, held in selectedId, and the item's flag. The flag check
 * runs second, so a flagged row shows the flag colour even when it is selected. Each getView call
 * inflates a new row view from the layout id given to the constructor.
 */
package com.example.bluetooth_test;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class ExcelAdapter extends ArrayAdapter {
     /**
      * Layout inflated for every row; it must contain the ids text_lin and text_lin1 to
      * text_lin10, or findViewById returns null and the setText calls below fail.
      */
     private int resourceId; //子项布局id
    /**
     * Position of the highlighted row; it starts at -1, which no list position equals, so no row
     * is highlighted until setThisPosition is called.
     */
    private int selectedId=-1;
    private int setting = 0;
     public ExcelAdapter(Context context, int itemLayoutResourceId, List <excel_Item> data) {
          //必须实现的父类构造器，itemLayoutResourceId为子项布局id
          super(context, itemLayoutResourceId,data);
          resourceId = itemLayoutResourceId;
     }

     //列表显示每一行时调用这个方法
     public View getView(int position, View convertView, ViewGroup parent) {
          //获得每个子项的内容
          excel_Item item = (excel_Item)getItem(position);

          //resourece的值一开始为子项布局id，vIew可看作子项布局总管理器
          View view = LayoutInflater.from(getContext()).inflate(resourceId,null);

          //获得子项布view对应id的文本内容
          TextView line = (TextView) view.findViewById(R.id.text_lin);
          // The ten numbered cells map one-to-one to getText1 through getText10 below; the
          // unnumbered text_lin cell takes getLine.
          TextView text1 = (TextView) view.findViewById(R.id.text_lin1);
         TextView text2 = (TextView) view.findViewById(R.id.text_lin2);
         TextView text3 = (TextView) view.findViewById(R.id.text_lin3);
         TextView text4 = (TextView) view.findViewById(R.id.text_lin4);
         TextView text5 = (TextView) view.findViewById(R.id.text_lin5);
         TextView text6 = (TextView) view.findViewById(R.id.text_lin6);
         TextView text7 = (TextView) view.findViewById(R.id.text_lin7);
         TextView text8 = (TextView) view.findViewById(R.id.text_lin8);
         TextView text9 = (TextView) view.findViewById(R.id.text_lin9);
         TextView text10 = (TextView) view.findViewById(R.id.text_lin10);

          //设置子项布局的文本内容
          line.setText(item.getLine());
          text1.setText(item.getText1());
         text2.setText(item.getText2());
         text3.setText(item.getText3());
         text4.setText(item.getText4());
         text5.setText(item.getText5());
         text6.setText(item.getText6());
         text7.setText(item.getText7());
         text8.setText(item.getText8());
         text9.setText(item.getText9());
         text10.setText(item.getText10());
         //选中行高亮，其余行默认底色
         if(selectedId==position){
              line.setBackgroundColor(Color.parseColor ("#20000000"));
              text1.setBackgroundColor(Color.parseColor ("#20000000"));
             text2.setBackgroundColor(Color.parseColor ("#20000000"));
             text3.setBackgroundColor(Color.parseColor ("#20000000"));
             text4.setBackgroundColor(Color.parseColor ("#20000000"));
             text5.setBackgroundColor(Color.parseColor ("#20000000"));
             text6.setBackgroundColor(Color.parseColor ("#20000000"));
             text7.setBackgroundColor(Color.parseColor ("#20000000"));
             text8.setBackgroundColor(Color.parseColor ("#20000000"));
             text9.setBackgroundColor(Color.parseColor ("#20000000"));
             text10.setBackgroundColor(Color.parseColor ("#20000000"));
         }else {
              line.setBackgroundColor(Color.parseColor("#0A00BCD4"));
              text1.setBackgroundColor(Color.parseColor ("#0A00BCD4"));
             text2.setBackgroundColor(Color.parseColor ("#0A00BCD4"));
             text3.setBackgroundColor(Color.parseColor ("#0A00BCD4"));
             text4.setBackgroundColor(Color.parseColor ("#0A00BCD4"));
             text5.setBackgroundColor(Color.parseColor ("#0A00BCD4"));
             text6.setBackgroundColor(Color.parseColor ("#0A00BCD4"));
             text7.setBackgroundColor(Color.parseColor ("#0A00BCD4"));
             text8.setBackgroundColor(Color.parseColor ("#0A00BCD4"));
             text9.setBackgroundColor(Color.parseColor ("#0A00BCD4"));
             text10.setBackgroundColor(Color.parseColor ("#0A00BCD4"));
         }
         // This runs after the selection colours, so for an item whose flag is the string "1" it
         // replaces both the selected and the unselected background. Any other flag value keeps
         // the colour chosen above. getFlag must not return null, because equals is called on its
         // result.
         if(item.getFlag().equals("1")){
             line.setBackgroundColor(Color.parseColor ("#57FFEB3B"));
             text1.setBackgroundColor(Color.parseColor ("#57FFEB3B"));
             text2.setBackgroundColor(Color.parseColor ("#57FFEB3B"));
             text3.setBackgroundColor(Color.parseColor ("#57FFEB3B"));
             text4.setBackgroundColor(Color.parseColor ("#57FFEB3B"));
             text5.setBackgroundColor(Color.parseColor ("#57FFEB3B"));
             text6.setBackgroundColor(Color.parseColor ("#57FFEB3B"));
             text7.setBackgroundColor(Color.parseColor ("#57FFEB3B"));
             text8.setBackgroundColor(Color.parseColor ("#57FFEB3B"));
             text9.setBackgroundColor(Color.parseColor ("#57FFEB3B"));
             text10.setBackgroundColor(Color.parseColor ("#57FFEB3B"));
         }
          //返回这一行的子项布局
          return view;
     }
     /**
      * Only stores the position; rows change colour when the list next calls getView for them.
      * Passing -1, or any position outside the list, leaves no row highlighted.
      */
     public void setThisPosition(int position){
         selectedId = position;
     }
}
