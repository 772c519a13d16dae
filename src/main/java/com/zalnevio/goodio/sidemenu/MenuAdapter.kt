/*
 * Backs a side-menu list, drawing each SideMenuItem as a row with an icon and a label. Tapping a
 * row posts a SideMenuItemClick carrying the row's position to the EventBus. Rows are reused
 * through a ViewHolder stored in the view's tag.
 */
package com.zalnevio.goodio.sidemenu

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.zalnevio.goodio.R
import com.zalnevio.goodio.events.EventBus
import com.zalnevio.goodio.events.SideMenuItemClick

class MenuAdapter(private val context: Context, private val items: Array<SideMenuItem>) : BaseAdapter() {

    override fun getCount(): Int = items.size

    /**
     * getItem and getItemId return placeholders, because rows are identified only by their
     * position in the click event.
     */
    override fun getItem(i: Int): Any? = null

    override fun getItemId(i: Int): Long = 0

    override fun getView(i: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView

        //ViewHolder pattern
        val viewHolder: ViewHolder
        if (convertView == null) {
            viewHolder = ViewHolder()
            convertView = LayoutInflater.from(context).inflate(R.layout.item_menu, null)!!
            viewHolder.label = convertView.findViewById(R.id.menuText)
            viewHolder.icon = convertView.findViewById(R.id.menuImage)
            convertView.tag = viewHolder
        } else {
            viewHolder = convertView.tag as ViewHolder
        }

        //ui update
        viewHolder.label!!.text = items[i].label
        viewHolder.icon!!.setImageResource(items[i].iconRes)
        // A fresh listener is attached on every bind, so a recycled row reports its current
        // position rather than the position it was first built for.
        convertView.setOnClickListener(ItemClickListener(i))

        return convertView
    }

    class ViewHolder {
        var label: TextView? = null
        var icon: ImageView? = null
    }

    class ItemClickListener internal constructor(private val position: Int) : View.OnClickListener {
        override fun onClick(v: View?) {
            //post click to event bus
            EventBus.post(SideMenuItemClick(position))
        }
    }
}
