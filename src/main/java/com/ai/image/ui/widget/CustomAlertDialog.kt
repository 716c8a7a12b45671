/*
 * Builds a modal alert dialog from the dialog_alert layout, with an optional title, a message
 * whose links can be tapped, and up to two buttons. Builder collects settings through chained
 * setters. create() then inflates the layout, binds each value that was set, hides buttons without
 * text, wires clicks to the stored listeners and sizes the window against the Activity's display.
 * create() needs an Activity context, and it returns the dialog without showing it.
 */
package com.ai.image.ui.widget

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.prilevex.R

/**
 * The theme comes from the caller; Builder always passes R.style.BaseDialog.
 */
class CustomAlertDialog(context: Context, themeResId: Int) : Dialog(context, themeResId) {

	/**
	 * Helper class for creating a custom dialog
	 */
	class Builder(private val context: Context) {
		private var title: CharSequence? = null
		private var message: CharSequence? = null
		private var confirmText: String? = null
		private var cancelText: String? = null
		/**
		 * For titleColor and both ratios, zero means unset: create() then keeps the layout's
		 * colour, uses the default width or leaves the height alone.
		 */
		private var titleColor = 0
		private var widthRatio = 0f
		private var heightRatio = 0f

		private var confirmListener: DialogInterface.OnClickListener? = null
		private var cancelListener: DialogInterface.OnClickListener? = null

		/**
		 * Set the Dialog title
		 */
		fun setTitle(title: CharSequence): Builder {
			this.title = title
			return this
		}

		/**
		 * Set the Dialog message
		 */
		fun setMessage(message: CharSequence): Builder {
			this.message = message
			return this
		}

		fun setCancelButton(text: String, onClickListener: DialogInterface.OnClickListener): Builder {
			cancelText = text
			cancelListener = onClickListener
			return this
		}

		fun setConfirmButton(text: String, onClickListener: DialogInterface.OnClickListener): Builder {
			confirmText = text
			confirmListener = onClickListener
			return this
		}


		fun setWidthRatio(ratio: Float): Builder {
			widthRatio = ratio
			return this
		}


		/**
		 * Create the custom dialog
		 */
		fun create(): CustomAlertDialog {
			val dialog =
				CustomAlertDialog(context, R.style.BaseDialog)
			val inflater =
				context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
			val layout = inflater.inflate(R.layout.dialog_alert, null)
			// Adding the layout to the dialog here lets dialog.findViewById find the confirm
			// button below.
			dialog.addContentView(
				layout, ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT
				)
			)
			// set the dialog title
			if (!TextUtils.isEmpty(title)) {
				layout.findViewById<TextView>(R.id.dlg_title_tv).text = title
			}
			if (titleColor != 0) {
				layout.findViewById<TextView>(R.id.dlg_title_tv).setTextColor(titleColor)
			}
		
			// set the dialog message
			if (!TextUtils.isEmpty(message)) {
				val tv_content =
					layout.findViewById<TextView>(R.id.dlg_content_tv)
				// LinkMovementMethod makes link spans in the message tappable, and the transparent
				// highlight keeps a tapped link from being tinted.
				tv_content.linksClickable = true
				tv_content.movementMethod = LinkMovementMethod.getInstance()
				tv_content.highlightColor = context.resources.getColor(android.R.color.transparent)
				tv_content.text = message
			}

			// A null or empty label hides the button with GONE, so it takes no space; a label with
			// no listener is shown but gets no click handler here.
			if (!TextUtils.isEmpty(confirmText)) {
				layout.findViewById<TextView>(R.id.dlg_md_confirm_tv).text =
					confirmText
				if (confirmListener != null) {
					dialog.findViewById<TextView>(R.id.dlg_md_confirm_tv).setOnClickListener { v ->
						onConfirmClick(
							this,
							dialog,
							v
						)
					}
				}
			} else {
				// if no confirm button just set the visibility to GONE
				layout.findViewById<TextView>(R.id.dlg_md_confirm_tv).visibility =
					View.GONE
			}

			if (!TextUtils.isEmpty(cancelText)) {
				layout.findViewById<TextView>(R.id.dlg_md_cancel_tv).text =
					cancelText
				if (cancelListener != null) {
					layout.findViewById<TextView>(R.id.dlg_md_cancel_tv).setOnClickListener { v ->
						onCancelClick(
							this,
							dialog,
							v
						)
					}
				}
			} else {
				// if no cancel button just set the visibility to GONE
				layout.findViewById<TextView>(R.id.dlg_md_cancel_tv).visibility =
					View.GONE
			}
			dialog.setContentView(layout)
			// Outside taps and the back key don't close the dialog, and the click handlers don't
			// dismiss it, so it stays open until code such as a listener dismisses it.
			dialog.setCanceledOnTouchOutside(false)
			dialog.setCancelable(false)
		

			val window = dialog.window

			// The cast throws ClassCastException when the builder was given a context that is not
			// an Activity.
			val display = (context as Activity).windowManager.defaultDisplay //为获取屏幕宽、高

			val lp = window!!.attributes //获取对话框当前的参数值


			// Example: on a display 1080 pixels wide, ratio 0.9 gives 972, and ratio 0 gives 1080
			// * 0.77 = 831.6, which is truncated to 831.
			if (widthRatio != 0f) {
				lp.width = (display.width * widthRatio).toInt()
			} else {
				lp.width = (display.width * 0.77).toInt()
			}

			if (heightRatio != 0f) {
				lp.height = (display.height * heightRatio).toInt()
			}

			window.setAttributes(lp)
			return dialog
		}

		/**
		 * This runs only from the handler attached when confirmListener is non-null, so the
		 * assertion holds at click time.
		 */
		private fun onConfirmClick(builder: Builder, dialog: CustomAlertDialog, v: View?) {
			builder.confirmListener!!.onClick(dialog, DialogInterface.BUTTON_POSITIVE)
		}

		private fun onCancelClick(builder: Builder, dialog: CustomAlertDialog, v: View?) {
			builder.cancelListener!!.onClick(dialog, DialogInterface.BUTTON_NEGATIVE)
		}
	}

}
