package com.milador.live.penaccess.responseobjects;

import com.google.gson.Gson;

/**
 * A simple abstract class whose purpose is simply JSON serialization of its content
 * to a human readable and compact format. All subclasses can recieve this feature by
 * subclassing this class.
 *
 */
public abstract class ResponseObject {
  /**
   * Shared by every instance; toJson(this) serializes the runtime subclass's fields, not just this
   * class's.
   */
  private static Gson gson = new Gson();
	@Override
	public String toString()
	{
		return gson.toJson(this);
	}
}
