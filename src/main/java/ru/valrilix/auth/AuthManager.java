/*
 * Keeps the process-wide list of saved authorizations, loaded from storage on first use. The
 * constructor creates an Auth for each dot-free key of the stored map. save rebuilds the whole map
 * from the current list, so changes made in memory persist only after save is called.
 */
package ru.valrilix.auth;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

import ru.valrilix.utils.Safe;
import ru.valrilix.utils.Utils;

public class AuthManager extends ArrayList<Auth> {

  private static AuthManager authManager;
  private static final long serialVersionUID = 1L;

  public static AuthManager instance(Context ctx) {
    if (authManager == null) {
      // The application context is kept so the singleton does not hold on to an activity.
      authManager = new AuthManager(ctx.getApplicationContext());
    }
    return authManager;
  }

  public static Auth[] asArray(Context ctx) {
    AuthManager am = instance(ctx);
    Auth[] a = new Auth[am.size()];
    am.toArray(a);
    return a;
  }

  private AuthManager(Context ctx) {
    @SuppressWarnings("unchecked")
    HashMap<String, Object> auths = (HashMap<String, Object>) Safe.readObject(ctx, Safe.AUTHS_KEY);
    
    if (auths != null) {
      for (String key : auths.keySet()) {
        // keys without a dot are auth ids, the rest are their fields
        if (key.indexOf('.') == -1) {
          this.add(new Auth(auths, key));
        }
      }
    }
    mContext = ctx;
  }

  private Context mContext;

  /**
   * Only login and terminal are compared; the password is ignored.
   */
  public boolean hasAuthWith(String login, String terminal) {
    for(Auth a: this) {
      if (a.getLogin().equals(login) && a.getTerminal().equals(terminal)) {
        return true;
      }
    }
    
    return false;
  }
  
  public boolean hasRestricted() {
    for (Auth a: this) {
      if (a.isRestricted()) {
        return true;
      }
    }
    
    return false;
  }
  
  public static void reset(Context ctx) {
    instance(ctx).clear();
    // Saving the emptied list overwrites the stored map with an empty one.
    save(ctx);
  }
  
  public static void save(Context ctx) {
    HashMap<String, Object> stored = new HashMap<String, Object>();
    
    Auth[] auths = asArray(ctx);

    for (Auth a : auths) {
      a.saveTo(stored);
    }
    Safe.saveObject(ctx, Safe.AUTHS_KEY, stored);
  }
  
  /**
   * Возвращает авторизацию с определённым идентификатором
   * @param id
   *            Идентификатор авторизации
   * @return Возвращает авторизацию с указанным идентификатором, иначе авторизацию
   *         с позицией, равной идентификатору, или null, если её нет
   */
  public Auth getByID(int id) {
    for(Auth a: this) {
      if (a.getId() == id) {
        return a;
      }
    }

    try {
      // With no id match, the id is used as a list index. An out-of-range value, such as the
      // stub's -1, is logged and yields null.
      return get(id);
    } catch (Exception e) {
      Utils.log(mContext, e);
    }

    return null;
  }
}
