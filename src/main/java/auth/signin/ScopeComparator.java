package auth.signin;

import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;

import java.util.Comparator;

/**
 * A Comparator to sort Scopes into alphabetical order.
 *
 */
public final class ScopeComparator implements Comparator {
  /** Shared instance. */
  public static final ScopeComparator INSTANCE = new ScopeComparator();

  /** Compares two scopes by their URI. Returns negative when s1 is less than s2. */
  @Override
  public final int compare(Object o1, Object o2) {
    // Both arguments must be Scopes, or the casts throw ClassCastException.
    Scope s1 = (Scope) o1;
    Scope s2 = (Scope) o2;
    Parcelable.Creator<GoogleSignInAccount> creator = GoogleSignInAccount.CREATOR;
    // Plain String.compareTo, so the order is case-sensitive and uppercase sorts before lowercase.
    return s1.getScopeUri().compareTo(s2.getScopeUri());
  }
}
