package ru.valrilix.auth;

import android.content.Context;

import ru.valrilix.R;

/**
 * Placeholder entry for creating a new auth. Id -1 marks it as not a saved auth.
 */
public class AuthStub {
  /**
   * Возвращает имя авторизации для отображения
   * @param ctx Контекст
   * @return Имя авторизации
   */
  public String getName(Context ctx) {
    return ctx.getString(R.string.auth_create);
  }
  
  /**
   * Возвращает идентификатор для авторизации
   * @return Идентификатор авторизации или -1, если неприменимо
   */
  public int getId() {
    return -1;
  }
  
  public int imageResource() {
    return R.drawable.auth_new;
  }
}
