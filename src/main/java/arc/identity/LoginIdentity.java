package arc.identity;

import app.core.IdentityContext;

public abstract class LoginIdentity {
   @Override
   public String toString() {
      IdentityContext context = new IdentityContext();
      // Each call builds a new IdentityContext and renders the value from its provider.
      return context.provider.get().toString();
   }
}
