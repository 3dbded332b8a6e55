/*
 * Binds a list of Envio records to rows of a swipe list, showing each row's title, date, state
 * colour, icon and message, and wiring its resend and delete buttons. Resend needs a connection,
 * the order rule to hold and no upload already running; only then does it start a
 * FileUploaderService with a progress dialog. Delete asks for a password when a clave is stored;
 * without one it removes the row at once and has the activity process its queue. All alerts share
 * the activity's one dialog and builder, so each use resets their text first.
 */
package com.draritra.hdrouter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fortysevendeg.android.swipelistview.SwipeListView;
import com.draritra.hdrouter.activity.MainActivity;
import com.draritra.hdrouter.helpers.ConnectionHelpers;
import com.draritra.hdrouter.helpers.DateHelpers;
import com.draritra.hdrouter.helpers.SystemHelpers;
import com.draritra.hdrouter.model.Envio;
import com.draritra.hdrouter.services.FileUploaderService;
import com.draritra.hdrouter.styles.FontLoader;

import java.util.List;

public class EnviosAdapter extends BaseAdapter{

	private Context context;
	/**
	 * The list passed in is used as is, not copied, so removals made by the delete buttons change
	 * the caller's list as well.
	 */
	private volatile List<Envio> envios;
	private LayoutInflater mInflater;
    private HDRouter application;
    private MainActivity activity;
    /**
     * Shared with MainActivity; every show method below overwrites its title and message before
     * showing it.
     */
    private AlertDialog alertDialog;
    private AlertDialog.Builder alertDialogBuilder;

    public EnviosAdapter(MainActivity mainActivity, List<Envio> list) {
		this.envios = list;
		this.context = mainActivity;
        this.activity = mainActivity;
		this.mInflater = LayoutInflater.from(context);
        this.application = (HDRouter) mainActivity.getApplication();
        this.alertDialog = mainActivity.getAlertDialog();
        this.alertDialogBuilder = mainActivity.getAlertDialogBuilder();
	}
	
	@Override
	public int getCount() {
		return envios.size();
	}

	@Override
	public Object getItem(int position) {
		return envios.get(position);
	}

	@Override
	public long getItemId(int i) {
		// The id is narrowed to an int before being widened back to long.
		return envios.get(i).getId().intValue();
	}

    /**
     * Holds the views of a row, looked up lazily on first access
     */
    class ViewHolder {
        private TextView title;
        private TextView infoText;
        private TextView dateText;
        private ImageView icon;
        private Button resend;
        private Button delete;
        /**
         * Row root: every lookup in this holder searches only inside it, and getView also clears
         * or sets its background.
         */
        private View fila;

        public ViewHolder (View row) {
            this.fila = row;
        }

        /**
         * Each getter finds its view on first call, applies Roboto Light once, then returns the
         * cached reference; getIcon applies no font.
         */
        public  TextView getTitle() {
            if (title == null) {
                title = (TextView) fila.findViewById(R.id.nombreFichero);
                FontLoader.loadFont(title, FontLoader.HoloFont.ROBOTO_LIGHT);
            }
            return title;
        }

        public TextView getDateText() {
            if (dateText == null) {
                dateText = (TextView) fila.findViewById(R.id.fecha);
                FontLoader.loadFont(dateText, FontLoader.HoloFont.ROBOTO_LIGHT);
            }
            return dateText;
        }

        public TextView getInfoText() {
            if (infoText == null) {
                infoText = (TextView) fila.findViewById(R.id.textoAux);
                FontLoader.loadFont(infoText, FontLoader.HoloFont.ROBOTO_LIGHT);
            }
            return infoText;
        }

        public ImageView getIcon() {
            if (icon == null) {
                icon = (ImageView) fila.findViewById(R.id.icon);
            }
            return icon;
        }

        public Button getResend() {
            if (resend == null) {
                resend = (Button) fila.findViewById(R.id.resend);
                FontLoader.loadFont(resend, FontLoader.HoloFont.ROBOTO_LIGHT);
            }
            return resend;
        }

        public Button getDelete() {
            if (delete == null) {
                delete = (Button) fila.findViewById(R.id.delete);
                FontLoader.loadFont(delete, FontLoader.HoloFont.ROBOTO_LIGHT);
            }
            return delete;
        }
    }

    @Override
	public View getView(final int position, View view, final ViewGroup parent) {
		int iconoSeleccionado = 0;
		String textoAuxiliar = "";
		
		final ViewHolder holder;
		// A new row is inflated with no parent and gets a fresh holder as its tag; a recycled row
		// reuses the holder already stored there.
		if (view == null) {
			view = mInflater.inflate(R.layout.sending_list_item, null);
			holder = new ViewHolder(view);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		
		// The default branch keeps this upload icon; every other branch replaces it.
		iconoSeleccionado = R.drawable.upload;
		
		// A recycled row may still be rotating from a previous sending item, or keep the
		// background the default branch gave it.
		holder.getIcon().clearAnimation();
		holder.fila.setBackgroundResource(0);
		
		holder.getTitle().setText(selectRowTitle(envios.get(position)));
		holder.getDateText().setText(DateHelpers.dateToString(envios.get(position).getFecha_FicheroPGC()));
		
		// State decides icon colour, image, info text and resend visibility. Example: NOTRECEIVED
		// with an interaction gives red, the bad icon, the commit message and no resend button;
		// without an interaction, resend shows.
		switch (envios.get(position).getCurrentState()) {
		
		case NOTRECEIVED:
			holder.getIcon().setBackgroundColor(context.getResources().getColor(R.color.red));
			iconoSeleccionado = R.drawable.bad;
			textoAuxiliar = "";
			if(envios.get(position).getRouter_Commit_Message() != null)
			{
				// The two-character sequence backslash-n in the message becomes the platform line
				// separator, so the text breaks into lines.
				textoAuxiliar = envios.get(position).getRouter_Commit_Message().replace("\\n", System.getProperty("line.separator"));
			}
			
			
			if(envios.get(position).getInteraction() != null)
			{
				holder.getResend().setVisibility(View.GONE);
			}
			else
			{
				holder.getResend().setVisibility(View.VISIBLE);
			}
			break;
		case SENTBUTNOTOK:
			holder.getIcon().setBackgroundColor(context.getResources().getColor(R.color.lightGrey));
			textoAuxiliar = envios.get(position).getRouter_Commit_Message().replace("\\n", System.getProperty("line.separator"));
			iconoSeleccionado = R.drawable.ok;
			holder.getResend().setVisibility(View.GONE);
			break;
		case SENTOK:
			holder.getIcon().setBackgroundColor(context.getResources().getColor(R.color.green));
			iconoSeleccionado = R.drawable.ok;
			if(envios.get(position).getRouter_Commit_Message() != null)
			{
				textoAuxiliar = envios.get(position).getRouter_Commit_Message().replace("\\n", System.getProperty("line.separator"));
			}
			holder.getResend().setVisibility(View.GONE);
			break;
		case INTERACTIONSPENDING:
			holder.getIcon().setBackgroundColor(context.getResources().getColor(R.color.yellow));
			iconoSeleccionado = R.drawable.alert;
			if(envios.get(position).getInteraction() != null &&
			   envios.get(position).getInteraction().getRouter_Interaction_Instruction() != null)
			{
				textoAuxiliar = envios.get(position).getInteraction().getRouter_Interaction_Instruction().replace("\\n", System.getProperty("line.separator"));
			}
			holder.getResend().setVisibility(View.GONE);
			break;
		// Unknown state: info text stays empty and resend stays visible.
		default:
			holder.getIcon().setBackgroundColor(context.getResources().getColor(R.color.red));
            // Only this branch colours the row background; every bind clears it first.
            holder.fila.setBackgroundColor(context.getResources().getColor(R.color.grey));
			holder.getResend().setVisibility(View.VISIBLE);
			break;
		}
		

		// Set after the switch so that every state, including the empty default, overwrites text
		// left in a recycled row.
		holder.getInfoText().setText(textoAuxiliar);
		
		holder.getIcon().setImageResource(iconoSeleccionado);

        // Only rows being sent rotate, and they repeat endlessly; the clearAnimation call at the
        // top of the next bind stops them.
        if(envios.get(position).getIsSending())
        {
            Animation rotation = AnimationUtils.loadAnimation(context, R.anim.uploading);
            holder.getIcon().setAnimation(rotation);
            rotation.setRepeatCount(Animation.INFINITE);
            holder.getIcon().startAnimation(rotation);
        }
       		
		// Listeners are replaced on each bind so they capture this row's position and not the one
		// the recycled view held before.
		holder.getResend().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				((SwipeListView)parent).closeAnimate(position);
                resend(envios.get(position));
			}
		});

        holder.getDelete().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-empty stored clave means deletion needs a password; with none, the envio
                // is deleted in the data source, dropped from the list, the list redrawn and the
                // activity asked to process its queue.
                if(SystemHelpers.getClave(context)!=null && SystemHelpers.getClave(context).length()>0)
                {
                    showDeleteDialog(position);
                }
                else
                {
                    deleteEnvio(envios.get(position));
                    envios.remove(position);
                    notifyDataSetChanged();
                    activity.processEnvioQueue();
                }
                ((SwipeListView)parent).closeOpenedItems();

            }
        });
		
		return view;
	}

    /**
     * Sending wins over the name; a null name or the literal text "null" falls back to the pending
     * text. Example: not sending, name "null", gives pending_sending.
     */
    private String selectRowTitle(Envio envio) {
        String title = "";
        if(envio.getIsSending()) {
            title = context.getResources().getString(R.string.sending);
        }
        else {
            if (envio.getRouter_Commit_Application_Name() != null && envio.getRouter_Commit_Application_Name().compareTo("null") != 0) {
                title = envio.getRouter_Commit_Application_Name();
            }
            else {
                title = context.getResources().getString(R.string.pending_sending);
            }
        }
        return title;
    }

    /**
     * Reuses the shared builder, so title, view and both buttons are set again on every call; the
     * password field is new each time. The typed text must equal the stored clave exactly.
     */
    private void showDeleteDialog(final int position) {
        alertDialogBuilder.setTitle(context.getResources().getString(R.string.password));
        final EditText input = new EditText(context);
        input.requestFocus();
        alertDialogBuilder.setView(input);
        alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (input.getText().toString().equals(SystemHelpers.getClave(context))) {
                    deleteEnvio(envios.get(position));
                    envios.remove(position);
                    notifyDataSetChanged();
                } else {
                    showIncorrectPasswordDialog();
                }
            }
        });

        alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        alertDialogBuilder.show();
    }

    /**
     * Each call opens its own data source and closes it after the logical delete.
     */
    private void deleteEnvio(Envio envio) {
        EnviosDataSource enviosDataSource = new EnviosDataSource(context);
        enviosDataSource.open();
        enviosDataSource.deleteEnvioLogically(envio);
        enviosDataSource.close();
    }

    /**
     * Checks run in order: connection, then the order rule together with no upload running.
     * Example: connected but another file already sending shows the pending-interactions alert,
     * the same one an order failure shows.
     */
    private void resend(Envio envio)
    {
        if (ConnectionHelpers.isConnected(context))
        {
            if (doesItRespectOrderRequirements(envio) && !application.getSendingFile()) {
                // The uploader gets the activity and the shared alert dialog; the progress dialog
                // is already showing when it goes to execute.
                FileUploaderService up = new FileUploaderService(this.activity, envio, alertDialog);
                ProgressDialog progressDialog = ProgressDialog.show(this.activity, this.activity.getResources().getString(R.string.please_wait),
                        this.activity.getResources().getString(R.string.sending));
                up.execute(progressDialog);
            }
            else
            {
                showAlertInteractionPending();
            }
        }
        else
        {
            showAlertNotConnectionDialog();
        }
    }

    /**
     * This and the two methods below differ only in the title and message put on the shared
     * dialog.
     */
    private void showIncorrectPasswordDialog() {
        alertDialog.setMessage(context.getResources().getString(R.string.bad_password));
        alertDialog.setTitle(context.getResources().getString(R.string.sorry));
        alertDialog.show();
    }

    private void showAlertNotConnectionDialog() {
        alertDialog.setMessage(context.getResources().getString(R.string.no_connection));
        alertDialog.setTitle(context.getResources().getString(R.string.no_connection_title));
        alertDialog.show();
    }

    private void showAlertInteractionPending() {
        alertDialog.setMessage(context.getResources().getString(R.string.solve_interactions));
        alertDialog.setTitle(context.getResources().getString(R.string.pending_interactions));
        alertDialog.show();
    }

    /**
     * Always TRUE when order is not required; otherwise FALSE when another envio has pending
     * interactions.
     */
    private Boolean doesItRespectOrderRequirements(Envio envio) {
        Boolean respects = Boolean.TRUE;
        if (SystemHelpers.doesItRequireOrder(context)) {
            if(theresEnviosWithInteractions(envio)){
                respects = Boolean.FALSE;
            }
        }
        return respects;
    }

    private Boolean theresEnviosWithInteractions(Envio envio) {
        Boolean interactionsPending = Boolean.FALSE;
        EnviosDataSource enviosDataSource = new EnviosDataSource(context);
        enviosDataSource.open();
        Envio env = enviosDataSource.theresEnviosWithInteractions();
        if(env!= null) {
            // Null-safe id comparison: the envio found blocks the resend only when it is a
            // different record. Example: found id 7, resending id 7 gives FALSE; resending id 9
            // gives TRUE.
            if(env.getId() == null ? envio.getId() != null : !env.getId().equals(envio.getId())){
                interactionsPending = Boolean.TRUE;
            }
        }
        enviosDataSource.close();
        return interactionsPending;
    }

	public List<Envio> getEnvios() {
		return envios;
	}
	/**
	 * Only swaps the reference; nothing here calls notifyDataSetChanged.
	 */
	public void setEnvios(List<Envio> envios) {
		this.envios = envios;
	}
}
