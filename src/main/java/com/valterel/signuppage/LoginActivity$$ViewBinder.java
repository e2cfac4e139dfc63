/*
 * Copies the six login-screen views onto a LoginActivity: bind looks up each id in the source,
 * casts the view to the field's declared type and assigns it, and unbind nulls the same six fields
 * so the activity stops holding them after teardown.
 */
package com.valterel.signuppage;

import android.view.View;

import butterknife.ButterKnife;

import com.valterel.R;

public class LoginActivity$$ViewBinder<T extends LoginActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws instead of returning null when the id is absent, and the quoted text
    // names the field in that error message.
    view = finder.findRequiredView(source, R.id.phone_txt, "field 'phoneTxt'");
    target.phoneTxt = finder.castView(view, R.id.phone_txt, "field 'phoneTxt'");
    view = finder.findRequiredView(source, R.id.password_txt, "field 'passwordTxt'");
    target.passwordTxt = finder.castView(view, R.id.password_txt, "field 'passwordTxt'");
    view = finder.findRequiredView(source, R.id.login_btn, "field 'loginBtn'");
    target.loginBtn = finder.castView(view, R.id.login_btn, "field 'loginBtn'");
    view = finder.findRequiredView(source, R.id.forgotPasswordBtn, "field 'forgotPasswordBtn'");
    target.forgotPasswordBtn = finder.castView(view, R.id.forgotPasswordBtn, "field 'forgotPasswordBtn'");
    view = finder.findRequiredView(source, R.id.change_country, "field 'btnChangeCountry'");
    target.btnChangeCountry = finder.castView(view, R.id.change_country, "field 'btnChangeCountry'");
    view = finder.findRequiredView(source, R.id.country_txt, "field 'txtCountry'");
    target.txtCountry = finder.castView(view, R.id.country_txt, "field 'txtCountry'");
  }

  /**
   * Must clear exactly the fields bind sets; adding a bound view needs a line in both methods.
   */
  @Override public void unbind(T target) {
    target.phoneTxt = null;
    target.passwordTxt = null;
    target.loginBtn = null;
    target.forgotPasswordBtn = null;
    target.btnChangeCountry = null;
    target.txtCountry = null;
  }
}
