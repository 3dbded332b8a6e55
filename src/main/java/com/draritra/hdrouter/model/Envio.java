/*
 * Models one submitted file record together with the router's reply to it, and carries it between
 * Android components as a Parcelable. getCurrentState reduces the commit flag, commit status,
 * attached Interaction and final-state flag to one SendingState value. writeToParcel and the
 * Parcel constructor form a pair that must write and read the same fields in the same order. The
 * nested Interaction and FormLocation go last, through their own Parcelable code. CREATOR is the
 * entry point Android uses to rebuild an instance from a Parcel.
 */
package com.draritra.hdrouter.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.draritra.hdrouter.helpers.DateHelpers;

import java.util.Calendar;
import java.util.Date;

public class Envio implements Parcelable {
		private Integer id;

        public enum SendingState { PENDING, NOTRECEIVED, SENTBUTNOTOK, SENTOK, INTERACTIONSPENDING };
	
		private String nombre_FicheroPGC;
		private String ruta_FicheroPGC;
		private Date fecha_FicheroPGC;
		private Boolean router_Commit_ASH;
		/**
		 * This starts false and is neither written to nor read from a Parcel, so a copy rebuilt
		 * from a Parcel always carries false here.
		 */
		private Boolean router_Alarm = false;
		private String router_Commit_Application_Name;
		private String router_Commit_Status;
		private String router_Commit_URL;
		private String router_Autodisplay_URL;
		private String router_Commit_Message;
		private String router_Autodisplay_Message;
		private Interaction interaction;
		private String lastFilePath;
		/**
		 * These three flags start false, but their setters accept null. writeToParcel turns a null
		 * back into false before writing.
		 */
		private Boolean isSending = false;
        private Boolean isLogicallyDeleted = false;
        private Boolean isFinalState = false;
        private FormLocation location;

        /**
         * The checks run in a fixed order: a null commit flag first, then the not-received cases,
         * then a pending interaction, and only then the commit status. The == tests against
         * Boolean.TRUE and Boolean.FALSE match the shared constants that autoboxing and
         * Boolean.valueOf produce. For example, commit true with an interaction and isFinalState
         * true skips the interaction branch. A status of "FALSE" then yields SENTBUTNOTOK, because
         * the status is lower-cased before the compare.
         */
        public SendingState getCurrentState()
        {
            // This is the result when no branch matches, for example commit false with an
            // interaction whose isFinalState is null. A null flag is neither TRUE nor FALSE, so
            // every later test fails.
            SendingState currentState = SendingState.NOTRECEIVED;

            if (router_Commit_ASH == null)
                currentState = SendingState.PENDING;
            else if ((router_Commit_ASH == Boolean.FALSE && interaction == null) ||
                    (router_Commit_ASH == Boolean.FALSE && interaction != null && isFinalState == Boolean.TRUE))
                currentState = SendingState.NOTRECEIVED;
            else if (interaction != null && isFinalState == Boolean.FALSE)
                currentState = SendingState.INTERACTIONSPENDING;
            else if (router_Commit_ASH == Boolean.TRUE)
                currentState = (router_Commit_Status != null && router_Commit_Status.toLowerCase().equals("false")) ? SendingState.SENTBUTNOTOK : SendingState.SENTOK;

            return currentState;
        }



		public String getNombre_FicheroPGC() {
			return nombre_FicheroPGC;
		}
		public void setNombre_FicheroPGC(String Nombre_FicheroPGC) {
			this.nombre_FicheroPGC = Nombre_FicheroPGC;
		}
		public String getRuta_FicheroPGC() {
			return ruta_FicheroPGC;
		}
		public void setRuta_FicheroPGC(String Ruta_FicheroPGC) {
			this.ruta_FicheroPGC = Ruta_FicheroPGC;
		}
		public Date getFecha_FicheroPGC() {
			return fecha_FicheroPGC;
		}
		public void setFecha_FicheroPGC(Date Fecha_FicheroPGC) {
			this.fecha_FicheroPGC = Fecha_FicheroPGC;
		}

		public String getRouter_Commit_Application_Name() {
			return router_Commit_Application_Name;
		}
		public void setRouter_Commit_Application_Name( String Router_Commit_Application_Name) {
			this.router_Commit_Application_Name = Router_Commit_Application_Name;
		}
		public String getRouter_Commit_Status() {
			return router_Commit_Status;
		}
		public void setRouter_Commit_Status(String Router_Commit_Status) {
			this.router_Commit_Status = Router_Commit_Status;
		}
		public String getRouter_Commit_URL() {
			return router_Commit_URL;
		}
		public void setRouter_Commit_URL( String Router_Commit_URL) {
			this.router_Commit_URL = Router_Commit_URL;
		}
		public String getRouter_Autodisplay_URL() {
			return router_Autodisplay_URL;
		}
		public void setRouter_Autodisplay_URL(String Router_Autodisplay_URL) {
			this.router_Autodisplay_URL = Router_Autodisplay_URL;
		}
		public String getRouter_Commit_Message() {
			return router_Commit_Message;
		}
		public void setRouter_Commit_Message(String Router_Commit_Message) {
			this.router_Commit_Message = Router_Commit_Message;
		}
		public String getRouter_Autodisplay_Message() {
			return router_Autodisplay_Message;
		}
		public void setRouter_Autodisplay_Message(String Router_Autodisplay_Message) {
			this.router_Autodisplay_Message = Router_Autodisplay_Message;
		}

		
		public String getLastFilePath() {
			return this.lastFilePath;
		}

		public void setLastFilePath(String lastFilePath) {
			this.lastFilePath = lastFilePath;
		}

		
		/**
		 * Returns only the file name, so two envios with the same name print the same.
		 */
		@Override
		public String toString() {
			return nombre_FicheroPGC;
		}

		/**
		 * Stamps the record with the current time from the default Calendar. The id and commit
		 * flag stay null, so a new envio starts as PENDING.
		 */
		public Envio(String Ruta_FicheroPGC, String Nombre_FicheroPGC, FormLocation location)
	    {		
	    	this.setNombre_FicheroPGC(Nombre_FicheroPGC);
			this.setRuta_FicheroPGC(Ruta_FicheroPGC);
			Calendar c = Calendar.getInstance(); 
			this.setFecha_FicheroPGC(c.getTime());
			this.setLocation(location);
	    }
	    
	    public Envio()
	    {

	    }
	    
		  /**
		   * Reads fields in exactly the order writeToParcel writes them. A change on one side must
		   * be mirrored on the other, or every later field receives the wrong value.
		   */
		  public Envio(Parcel in) {
			  setId(Integer.valueOf(in.readString()));
			  setRuta_FicheroPGC(in.readString());
			  setNombre_FicheroPGC(in.readString());
			  setFecha_FicheroPGC(DateHelpers.stringToDate(in.readString()));
			  // A null commit flag comes back null, so a pending envio stays PENDING. Otherwise
			  // Boolean.valueOf gives false for anything but "true".
			  String commitASH = in.readString();
			  setRouter_Commit_ASH(commitASH == null ? null : Boolean.valueOf(commitASH));
              setRouter_Commit_Application_Name(in.readString());
			  setRouter_Commit_Status(in.readString());
			  setRouter_Commit_URL(in.readString());
			  setRouter_Autodisplay_URL(in.readString());
			  setRouter_Commit_Message(in.readString());
			  setRouter_Autodisplay_Message(in.readString());
			  setLastFilePath(in.readString());
			  // Boolean.valueOf turns any string but "true", including null, into false, so these
			  // flags are never null after reading.
			  setIsSending(Boolean.valueOf(in.readString()));
              setIsLogicallyDeleted(Boolean.valueOf(in.readString()));
              setIsFinalState(Boolean.valueOf(in.readString()));
		      // Nested objects are rebuilt through their own CREATOR using their class loader. A
		      // null written on the other side comes back null.
		      setInteraction(in.readParcelable(Interaction.class.getClassLoader()));
            setLocation(in.readParcelable(FormLocation.class.getClassLoader()));
		  }
		
	    public int describeContents() {
			return 0;
		}

		public Interaction getInteraction() {
			return interaction;
		}

		public void setInteraction(Interaction interaction) {
			this.interaction = interaction;
		}

		public Integer getId() {
			return id;
		}

		public void setId(Integer id) {
			this.id = id;
		}

	    public Boolean getIsSending() {
	    	return isSending;
	    }
	    
		public void setIsSending(Boolean isSending) {
			this.isSending = isSending;
		}
		
	    /**
	     * Android calls createFromParcel, which delegates to the Parcel constructor, to rebuild an
	     * Envio. It calls newArray to make arrays of them.
	     */
	    public static final Parcelable.Creator<Envio> CREATOR = new Parcelable.Creator<Envio>() {
	        public Envio createFromParcel(Parcel source) {
	            return new Envio(source);
	        }

	        public Envio[] newArray(int size) {
	            return new Envio[size];
	        }
	    };


		/**
		 * Null flags other than the commit flag are replaced with false on this instance itself
		 * before writing. A null commit flag is written as null, so the envio stays PENDING.
		 */
		public void writeToParcel(Parcel dest, int flags) {
			if (isSending == null)
				isSending = false;

            if (isLogicallyDeleted == null)
				isLogicallyDeleted = false;

            if (isFinalState == null)
				isFinalState = false;

			// The id must be non-null here, because it is converted with toString and parsed back
			// with Integer.valueOf.
			dest.writeString(id.toString());
			dest.writeString(ruta_FicheroPGC);
			dest.writeString(nombre_FicheroPGC);
			dest.writeString(DateHelpers.dateToString(fecha_FicheroPGC));
			dest.writeString(router_Commit_ASH == null ? null : router_Commit_ASH.toString());
			dest.writeString(router_Commit_Application_Name);
			dest.writeString(router_Commit_Status);
			dest.writeString(router_Commit_URL);
			dest.writeString(router_Autodisplay_URL);
			dest.writeString(router_Commit_Message);
			dest.writeString(router_Autodisplay_Message);
			dest.writeString(lastFilePath);
			dest.writeString(isSending.toString());
            dest.writeString(isLogicallyDeleted.toString());
            dest.writeString(isFinalState.toString());
			// These are written last, in the same order the constructor reads them back.
			dest.writeParcelable(getInteraction() , flags);
			dest.writeParcelable(location, flags);
		}

        public Boolean getIsLogicallyDeleted() {
            return isLogicallyDeleted;
        }

        public void setIsLogicallyDeleted(Boolean isLogicallyDeleted) {
            this.isLogicallyDeleted = isLogicallyDeleted;
        }

        public Boolean getIsFinalState() {
            return isFinalState;
        }

        public void setIsFinalState(Boolean ok) {
            this.isFinalState = ok;
        }

        public FormLocation getLocation() {
            return location;
        }

        public void setLocation(FormLocation location) {
            this.location = location;
        }

        public Boolean getRouter_Commit_ASH() {
            return router_Commit_ASH;
        }

        public void setRouter_Commit_ASH(Boolean router_Commit_ASH) {
            this.router_Commit_ASH = router_Commit_ASH;
        }

        /**
         * Unlike the Parcel read, this never stores null. Boolean.valueOf gives true only for
         * "true" in any case and false for everything else, including null, so the envio leaves
         * PENDING.
         */
        public void setCommit_ASH_WithString (String value)
        {
            this.setRouter_Commit_ASH(Boolean.valueOf(value));
        }

        public Boolean getRouter_Alarm() {
            return router_Alarm;
        }

        public void setRouter_Alarm(Boolean router_Alarm) {
            this.router_Alarm = router_Alarm;
        }
}
