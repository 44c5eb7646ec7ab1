/*
 * Base class whose toString builds a fresh IdentityContext and prints its provider's current
 * value, plus a Type enum of login kinds.
 */
package arc.identity;

import app.core.IdentityContext;

public abstract class LoginIdentity {
   @Override
   public String toString() {
      IdentityContext context = new IdentityContext();
      return context.provider.get().toString();
   }

    public enum Type {
    	CERTIFICATE("certificate"),
    	CREDENTIAL("credential"),
    	TOKEN("token"),
    	OTHER("other");

    	private String label;

    	private Type(String label) {
    		this.label = label;
    	}

    	/**
    	 * Final, so each Type prints as its lowercase label rather than its constant name.
    	 */
    	@Override
    	public final String toString() {
    		return this.label;
    	}
    }
}
