/*
 * Rebuilds a GoogleSignInOptions from a SafeParcel-style Parcel. It reads fields by id until the
 * end position that readHeader returns, skips unknown ids and calls checkEnd afterwards. Fields
 * that never appear keep their defaults of 0, false or null.
 */
package auth.signin;

import static safeparcel.ParcelReader.checkEnd;
import static safeparcel.ParcelReader.readBooleanField;
import static safeparcel.ParcelReader.readHeader;
import static safeparcel.ParcelReader.readIntField;
import static safeparcel.ParcelReader.readParcelable;
import static safeparcel.ParcelReader.readString;
import static safeparcel.ParcelReader.readTypedList;
import static safeparcel.ParcelReader.skipField;

import android.accounts.Account;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.GoogleSignInOptionsExtensionParcelable;
import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;

public final class OptionsCreator implements Parcelable.Creator {
  @Override
  public final Object createFromParcel(Parcel parcel) {
    int end = readHeader(parcel);
    int intField1 = 0;
    ArrayList<Scope> scopes = null;
    ArrayList<GoogleSignInOptionsExtensionParcelable> extensions = null;
    Account account = null;
    String stringField7 = null;
    String stringField8 = null;
    boolean boolField4 = false;
    boolean boolField5 = false;
    boolean boolField6 = false;
    String stringField10 = null;
    while (parcel.dataPosition() < end) {
      int header = parcel.readInt();
      // The case labels are octal char constants, so 010, 011 and 012 are ids 8, 9 and 10. Ids 4
      // to 6 are booleans, and ids 2 and 9 are typed lists.
      switch ((char) header) {
	case (char) 01:
	  intField1 = readIntField(parcel, header);
	  break;
	case (char) 02:
	  scopes = readTypedList(parcel, header, Scope.CREATOR);
	  break;
	case (char) 03:
	  account = readParcelable(parcel, header, Account.CREATOR);
	  break;
	case (char) 04:
	  boolField4 = readBooleanField(parcel, header);
	  break;
	case (char) 05:
	  boolField5 = readBooleanField(parcel, header);
	  break;
	case (char) 06:
	  boolField6 = readBooleanField(parcel, header);
	  break;
	case (char) 07:
	  stringField7 = readString(parcel, header);
	  break;
	case (char) 010:
	  stringField8 = readString(parcel, header);
	  break;
	case (char) 011:
	  extensions = readTypedList(parcel, header, GoogleSignInOptionsExtensionParcelable.CREATOR);
	  break;
	case (char) 012:
	  stringField10 = readString(parcel, header);
	  break;
	default:
	  skipField(parcel, header);
      } 
    } 
    checkEnd(parcel, end);
    // Constructor arguments follow field ids 1 to 10, so extensions (id 9) sits between
    // stringField8 and stringField10.
    return new GoogleSignInOptions(intField1, scopes, account, boolField4, boolField5, boolField6, stringField7, stringField8, extensions, stringField10);
  }
  @Override
  public final Object[] newArray(int size) {
    // The array element type matches the object that createFromParcel returns.
    return new GoogleSignInOptions[size];
  }
}
