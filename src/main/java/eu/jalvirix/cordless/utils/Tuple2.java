package eu.jalvirix.cordless.utils;

/**
 * Pair with public fields a and b.
 */
public class Tuple2<A, B> {

	public A a;
	public B b;

	public Tuple2(A a, B b) {
		this.a = a;
		this.b = b;
	}
}
