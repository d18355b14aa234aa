/*
 * A named sentinel object; toString shows the name in angle brackets.
 */
package async.internal;

public final class NamedMarker {
	public final String name;

	public NamedMarker(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return '<' + this.name + '>';
	}
}
