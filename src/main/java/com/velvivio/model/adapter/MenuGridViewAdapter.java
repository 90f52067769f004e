/*
 * Backs a grid of menu buttons: each cell shows a MenuItem's icon and name, swaps to the item's
 * pressed image while touched, and opens an activity when released. getView tags every button with
 * its list position so the one shared click and touch handler can find the item again. onTouch
 * restores the normal image on release and calls performClick, which runs onClick. onClick picks
 * the target screen by comparing the item's name with the radio, request and archive string
 * resources.
 */
package com.velvivio.model.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.velvivio.R;
import com.velvivio.activity.ArchivesActivity;
import com.velvivio.activity.ComingSoonActivity;
import com.velvivio.activity.PlayerActivity;
import com.velvivio.activity.RequestsActivity;
import com.velvivio.model.MenuItem;

import java.util.List;

public class MenuGridViewAdapter extends ArrayAdapter<MenuItem> implements View.OnClickListener, View.OnTouchListener
{
  /**
   * View holder kept in the cell's tag so a recycled cell skips the findViewById lookups.
   */
  static class ItemView
  {
    ImageButton imageButton;
    TextView textView;
  }
  
  private Context context;
  private int layoutResourceId;
  private List<MenuItem> menuItems;
  
  public MenuGridViewAdapter(Context context, int layoutResourceId, List<MenuItem> menuItems)
  {
    super(context, layoutResourceId, menuItems);
    this.context = context;
    this.layoutResourceId = layoutResourceId;
    this.menuItems = menuItems;
  }
  
  @SuppressLint("ClickableViewAccessibility")
  @NonNull
  @Override
  public View getView(int position, View convertView, @NonNull ViewGroup parent)
  {
    ItemView itemView;
    
    if(convertView == null)
    {
      // The context must be an Activity; any other Context fails this cast.
      LayoutInflater layoutInflater = ((Activity)context).getLayoutInflater();
      convertView = layoutInflater.inflate(layoutResourceId, parent, false);
      itemView = new ItemView();
      itemView.imageButton = convertView.findViewById(R.id.button);
      itemView.textView = convertView.findViewById(R.id.textView);
      convertView.setTag(itemView);
    }
    else
    {
      itemView = (ItemView)convertView.getTag();
    }
    
    MenuItem menuItem = menuItems.get(position);
    itemView.imageButton.setImageResource(menuItem.getResourceId());
    itemView.imageButton.setOnClickListener(this);
    itemView.imageButton.setOnTouchListener(this);
    // onClick and onTouch read this tag back as an int. It is set again on every bind because a
    // recycled cell may now stand for another position.
    itemView.imageButton.setTag(position);
    itemView.textView.setText(menuItem.getName());
    return convertView;
  }
  
  @Override
  public void onClick(View view)
  {
    view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
    int position = (int)view.getTag();
    Intent intent;
    
    // Routing depends on exact, case-sensitive equality between the item's name and the string
    // resource; an item with any other name opens ComingSoonActivity.
    if(menuItems.get(position).getName().equals(context.getString(R.string.radio)))
    {
      intent = new Intent(context, PlayerActivity.class);
      context.startActivity(intent);
    }
    else if(menuItems.get(position).getName().equals(context.getString(R.string.request)))
    {
      intent = new Intent(context, RequestsActivity.class);
      context.startActivity(intent);
    }
    else if(menuItems.get(position).getName().equals(context.getString(R.string.archive)))
    {
      intent = new Intent(context, ArchivesActivity.class);
      context.startActivity(intent);
    }
    else
    {
      intent = new Intent(context, ComingSoonActivity.class);
      context.startActivity(intent);
    }
  }
  
  @Override
  public boolean onTouch(View view, MotionEvent motionEvent)
  {
    int position = (int)view.getTag();
    ImageButton imageButton = (ImageButton)view;
    
    switch (motionEvent.getAction())
    {
      case MotionEvent.ACTION_DOWN:
        imageButton.setImageResource(menuItems.get(position).getPressedResourceId());
        // Returning false lets the button go on handling the press itself.
        return false;
      case MotionEvent.ACTION_CANCEL:
        imageButton.setImageResource(menuItems.get(position).getResourceId());
        return false;
      case MotionEvent.ACTION_UP:
        imageButton.setImageResource(menuItems.get(position).getResourceId());
        // The click is fired here by hand. Returning true consumes the event, so the button's own
        // release handling does not run onClick a second time.
        imageButton.performClick();
        return true;
      default:
        return false;
    }
  }
}
