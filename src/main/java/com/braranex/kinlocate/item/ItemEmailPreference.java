/*
 * Shows a preference row with an email address and a label that is visible while the address is
 * not validated. The email and the flag are kept in fields and applied in onCreateView and in the
 * setters once the views exist, so they survive the view being recreated. The preference summary
 * mirrors the email.
 */
package com.braranex.kinlocate.item;

import android.app.Activity;
import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braranex.kinlocate.R;

public class ItemEmailPreference extends Preference {
	private Context pContext = null;
	private TextView tvTitle = null;
	private TextView tvEmail = null;
	private TextView tvValidated = null;
	private String email = null;
	private boolean validated = false;

	public ItemEmailPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        pContext = context;
        setLayoutResource(R.layout.custom_email_preference);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
		// The context must be an Activity, because its layout inflater is used.
		View view = ((Activity) pContext).getLayoutInflater().inflate(R.layout.custom_email_preference, parent, false);
		tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		tvEmail = (TextView) view.findViewById(R.id.tvEmail);
		tvValidated = (TextView) view.findViewById(R.id.tvValidated);
		// The preference title is taken from the text the layout sets in tvTitle, replacing any
		// title set before.
		super.setTitle(tvTitle.getText());
		if (email!=null) {
			tvEmail.setText(email);
			super.setSummary(email);
		}
		// The label shows while the email is unvalidated and is hidden once it is validated.
		if (!validated) {
			tvValidated.setVisibility(TextView.VISIBLE);
		}
		else {
			tvValidated.setVisibility(TextView.GONE);
		}
        return view;
    }

    public void setEmail(String email) {
		this.email = email;
		if (tvEmail!=null) {
			tvEmail.setText(email);
		}
		// The summary is updated even when no view exists yet.
		super.setSummary(email);
	}

    public void setValidated(boolean validated) {
		this.validated = validated;
		if (tvValidated!=null) {
			if (!validated) {
				tvValidated.setVisibility(TextView.VISIBLE);
			}
			else {
				tvValidated.setVisibility(TextView.GONE);
			}
		}
	}

    public String getEmail() {
    	return email;
    }

    public boolean getValidated() {
    	return validated;
    }
}
