/*
 * Keeps the dialog's title, message, icon and launch target in the fragment's arguments, so they
 * survive the framework rebuilding the fragment. onCreateDialog builds the dialog from them.
 */
package jp.co.evrinia.libtlcore_old.notification.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * The alert that AlertDialogActivity shows: its button opens the app's launcher activity, and
 * dismissing it finishes the activity.
 */
public class AlertDialogFragment extends DialogFragment {

	/**
	 * The empty constructor the framework uses to recreate the fragment; its arguments are
	 * restored separately.
	 */
	public AlertDialogFragment() {
	}

	public AlertDialogFragment(String title, String message, String packageName, String launcherActivityName, int iconId) {
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("message", message);
		args.putString("packageName", packageName);
		args.putString("launcherActivityName", launcherActivityName);
		args.putInt("iconId", iconId);
		setArguments(args);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Bundle args = getArguments();
		// An iconId of 0 gives a dialog without an icon.
		return new AlertDialog.Builder(getActivity())
				.setIcon(args.getInt("iconId"))
				.setTitle(args.getString("title"))
				.setMessage(args.getString("message"))
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String launcher = args.getString("launcherActivityName");
						// With no launcher name, the button only closes the dialog, which still
						// finishes the activity through onDismiss.
						if (launcher != null) {
							Intent intent = new Intent(Intent.ACTION_MAIN);
							intent.addCategory(Intent.CATEGORY_LAUNCHER);
							intent.setClassName(args.getString("packageName"), launcher);
							getActivity().startActivity(intent);
						}
					}
				})
				.create();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// The fragment may already be detached, leaving no activity to finish.
		if (getActivity() != null) {
			getActivity().finish();
		}
	}
}
