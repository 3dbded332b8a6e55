package com.draritra.hdrouter.activity;

import android.support.v4.app.ListFragment;

import com.draritra.hdrouter.EnviosAdapter;
import com.draritra.hdrouter.model.Envio;

import java.util.List;

/**
 * Base de las listas de envíos de la pantalla principal.
 */
public abstract class EnviosListFragment extends ListFragment {

	protected List<Envio> envios;
	private EnviosAdapter enviosAdapter;

	/**
	 * Vuelve a leer los envíos de la base de datos y refresca la lista.
	 */
	public abstract void refreshFromDataBase();

	public EnviosAdapter getEnviosAdapter() {
		return enviosAdapter;
	}

	public void setEnviosAdapter(EnviosAdapter enviosAdapter) {
		this.enviosAdapter = enviosAdapter;
	}
}
