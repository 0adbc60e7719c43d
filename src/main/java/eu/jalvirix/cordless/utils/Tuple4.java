package eu.jalvirix.cordless.utils;

/**
 * Four-value tuple with public fields a to d.
 */
public class Tuple4<A, B, C, D> {

	public A a;
	public B b;
	public C c;
	public D d;

	public Tuple4(A a, B b, C c, D d) {
		this.a = a;
		this.b = b;
		this.c = c;
		this.d = d;
	}

	public static <A, B, C, D> Tuple4<A, B, C, D> create(A a, B b, C c, D d) {
		return new Tuple4<A, B, C, D>(a, b, c, d);
	}
}
