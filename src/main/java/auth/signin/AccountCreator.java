/*
 * Rebuilds a GoogleSignInAccount from a SafeParcel-style Parcel. readHeader yields the object's
 * end position. Each loop step then reads one field header, dispatches on its field id and reads
 * the value with the matching ParcelReader helper. Absent fields keep defaults of 0 or null,
 * unknown ids are skipped, and checkEnd runs after the loop.
 */
package auth.signin;

import static safeparcel.ParcelReader.checkEnd;
import static safeparcel.ParcelReader.readHeader;
import static safeparcel.ParcelReader.readIntField;
import static safeparcel.ParcelReader.readLongField;
import static safeparcel.ParcelReader.readParcelable;
import static safeparcel.ParcelReader.readString;
import static safeparcel.ParcelReader.readTypedList;
import static safeparcel.ParcelReader.skipField;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;

public final class AccountCreator implements Parcelable.Creator {
  @Override
  public final Object createFromParcel(Parcel parcel) {
    int end = readHeader(parcel);
    int intField1 = 0;
    String stringField2 = null;
    String stringField3 = null;
    String stringField4 = null;
    String stringField5 = null;
    Uri uriField6 = null;
    String stringField7 = null;
    String stringField9 = null;
    ArrayList scopes = null;
    String stringField11 = null;
    String stringField12 = null;
    long longField8 = 0L;
    while (parcel.dataPosition() < end) {
      int header = parcel.readInt();
      // Casting to char keeps the lower 16 bits of the header, which carry the field id. Ids 1 to
      // 12 are known, and id 8 is the only long.
      switch ((char) header) {
        case '\001':
          intField1 = readIntField(parcel, header);
          break;
        case '\002':
          stringField2 = readString(parcel, header);
          break;
        case '\003':
          stringField3 = readString(parcel, header);
          break;
        case '\004':
          stringField4 = readString(parcel, header);
          break;
        case '\005':
          stringField5 = readString(parcel, header);
          break;
        case '\006':
          uriField6 = readParcelable(parcel, header, Uri.CREATOR);
          break;
        case '\007':
          stringField7 = readString(parcel, header);
          break;
        case '\b':
          longField8 = readLongField(parcel, header);
          break;
        case '\t':
          stringField9 = readString(parcel, header);
          break;
        case '\n':
          scopes = readTypedList(parcel, header, Scope.CREATOR);
          break;
        case '\013':
          stringField11 = readString(parcel, header);
          break;
        case '\f':
          stringField12 = readString(parcel, header);
          break;
        default:
          // Skipping unknown ids lets parcels written with extra fields still be read.
          skipField(parcel, header);
      }
    }
    checkEnd(parcel, end);
    // Arguments follow field ids 1 to 12, so longField8 goes between stringField7 and
    // stringField9.
    return new GoogleSignInAccount(intField1, stringField2, stringField3, stringField4, stringField5, uriField6, stringField7, longField8, stringField9, scopes, stringField11, stringField12);
  }
  @Override
  public final Object[] newArray(int size) {
    // Typed as GoogleSignInAccount so that the resulting arrays can be cast to that type.
    return new GoogleSignInAccount[size];
  }
}
