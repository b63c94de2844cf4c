/*
 * Holds one saved login, password and terminal with enabled and restricted flags, identified by an
 * id computed from those three strings. An Auth comes either from a Bundle or from a flat stored
 * map where every field key is prefixed by the id as a decimal string. saveTo writes that same
 * layout back, so the key constants must match on both sides.
 */
package ru.valrilix.auth;

import android.content.Context;
import android.os.Bundle;

import java.util.HashMap;

import ru.valrilix.R;
import ru.valrilix.utils.Utils;

public class Auth extends AuthStub {
  private String login;
  private String password;
  private String terminal;
  
  private boolean active;
  private boolean restricted;
  
  private int id;
  
  public static final String LOGIN_KEY = ".login";
  public static final String PASSWORD_KEY = ".password";
  public static final String TERMINAL_KEY = ".terminal";
  public static final String ACTIVE_KEY = ".active";
  public static final String RESTRICT_KEY = ".restrict";
  
  @Override
  public String toString() {
    // The password is kept out of the text form.
    return getClass().getName() + " [" + login + ", " + terminal + "] id = " + id;
  }
/**
 * Создаёт авторизацию с указанными параметрами
 * @param bundle Это Bundle, в который положены параметры авторизации.
 */
  public Auth(Bundle bundle) {
    login = Utils.notNull(bundle.getString(LOGIN_KEY));
    password = Utils.notNull(bundle.getString(PASSWORD_KEY));
    terminal = Utils.notNull(bundle.getString(TERMINAL_KEY));
    active = bundle.getBoolean(ACTIVE_KEY);
    // The restricted flag is not read from the bundle and stays false.
    id = getAuthId(login, password, terminal);
  }
  
  public static int getAuthId(String login, String password, String terminal) {
    // XOR of the three hash codes gives equal ids for equal strings. Different triples can still
    // collide, e.g. login and terminal swapped.
    return login.hashCode() ^ password.hashCode() ^ terminal.hashCode();
  }

  /**
   * Метод недоступен для клиентов
   * @param stored Сохранённые параметры авторизации
   * @param key Идентификатор авторизации, должен совпадать с её хэшкодом
   */
  Auth(HashMap<String, Object> stored, String key) {
    login = stored.get(key + LOGIN_KEY).toString();
    password = stored.get(key + PASSWORD_KEY).toString();
    terminal = stored.get(key + TERMINAL_KEY).toString();
    active = Boolean.TRUE.equals(stored.get(key + ACTIVE_KEY));
    restricted = Boolean.TRUE.equals(stored.get(key + RESTRICT_KEY));
    id = getAuthId(login, password, terminal);
    
    // The key must be the id written by saveTo. A non-numeric key throws NumberFormatException,
    // and a key that differs from the recomputed id is rejected.
    if (Integer.parseInt(key) != id)
      throw new IllegalArgumentException("can't instance new auth object or invalid auth object");
  }
  
  @Override
  public String getName(Context ctx) {
    return getLogin();
  }

  @Override
  public int imageResource() {
    return active ? R.drawable.auth_active : R.drawable.auth_inactive;
  }

  @Override
  public int getId() {
    return id;
  }

  public String getLogin() {
    return login;
  }

  public String getPassword() {
    return password;
  }

  public String getTerminal() {
    return terminal;
  }
  
  public boolean isEnabled() {
    return active;
  }
  
  public void setEnabled(boolean value) {
    active = value;
  }
  
  public void setRestricted(boolean value) {
    restricted = value;
  }

  @Override
  public int hashCode() {
    return id;
  }

  @Override
  public boolean equals(Object o) {
    boolean result = false;
    
    // Comparing ids first skips the string checks for most unequal objects. Only the three strings
    // decide equality, not the flags.
    if (o instanceof Auth && o.hashCode() == id) {
      Auth that = (Auth)o;
      if (this.login.equals(that.login) && this.password.equals(that.password) && this.terminal.equals(that.terminal)) {
        result = true;
      }
    }
    
    return result;
  }
  
  void saveTo(HashMap<String, Object> stored) {
    String key = String.valueOf(getId());
    // The bare id entry lets a loader tell ids apart from the dotted field keys.
    stored.put(key, key);
    stored.put(key + LOGIN_KEY, login);
    stored.put(key + PASSWORD_KEY, password);
    stored.put(key + TERMINAL_KEY, terminal);
    stored.put(key + ACTIVE_KEY, active ? Boolean.TRUE : Boolean.FALSE);
    stored.put(key + RESTRICT_KEY, restricted ? Boolean.TRUE : Boolean.FALSE);
  }

  public boolean isRestricted() {
    return restricted;
  }
  
}
