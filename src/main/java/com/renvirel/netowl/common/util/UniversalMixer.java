/*
 * Blends two values of one type by linear interpolation, where a factor of 0 yields the first
 * value and 1 the second. Each vector, quaternion, matrix and transform overload reduces to the
 * scalar float mix, applied component by component. Overloads that take a target write into it;
 * those without one allocate new objects. Integer types round the blended value, and booleans pick
 * one side.
 */
package com.renvirel.netowl.common.util;

import com.jme3.math.Matrix3f;
import com.jme3.math.Matrix4f;
import com.jme3.math.Quaternion;
import com.jme3.math.Transform;
import com.jme3.math.Vector2f;
import com.jme3.math.Vector3f;

public class UniversalMixer {

	private UniversalMixer() {
	}

	public static void mix(Matrix3f m1, Matrix3f m2, float blendFactor,
			Matrix3f target) {

		if (m1 == null) {
			throw new NullArgumentException("m1");
		}

		if (m2 == null) {
			throw new NullArgumentException("m2");
		}

		if (target == null) {
			throw new NullArgumentException("target");
		}

		// Rows y and columns x cover all 9 entries, each blended independently.
		for (int y = 0; y < 3; ++y) {
			for (int x = 0; x < 3; ++x) {
				target.set(y, x, UniversalMixer.mix(m1.get(y, x), m2.get(y, x),
						blendFactor));
			}
		}
	}

	public static Matrix3f mix(Matrix3f m1, Matrix3f m2, float blendFactor) {
		Matrix3f target = new Matrix3f();
		mix(m1, m2, blendFactor, target);
		return target;
	}

	public static void mix(Matrix4f m1, Matrix4f m2, float blendFactor,
			Matrix4f target) {

		if (m1 == null) {
			throw new NullArgumentException("m1");
		}

		if (m2 == null) {
			throw new NullArgumentException("m2");
		}

		if (target == null) {
			throw new NullArgumentException("target");
		}

		for (int y = 0; y < 4; ++y) {
			for (int x = 0; x < 4; ++x) {
				target.set(y, x, UniversalMixer.mix(m1.get(y, x), m2.get(y, x),
						blendFactor));
			}
		}
	}

	public static Matrix4f mix(Matrix4f m1, Matrix4f m2, float blendFactor) {
		Matrix4f target = new Matrix4f();
		mix(m1, m2, blendFactor, target);
		return target;
	}

	public static void mix(Transform t1, Transform t2, float blendFactor,
			Transform target) {

		if (t1 == null) {
			throw new NullArgumentException("t1");
		}

		if (t2 == null) {
			throw new NullArgumentException("t2");
		}

		// Results are written into the translation, scale and rotation objects that the target's
		// getters return.
		UniversalMixer.mix(t1.getTranslation(), t2.getTranslation(),
				blendFactor, target.getTranslation());
		UniversalMixer.mix(t1.getScale(), t2.getScale(), blendFactor,
				target.getScale());
		UniversalMixer.mix(t1.getRotation(), t2.getRotation(), blendFactor,
				target.getRotation());
	}

	public static Transform mix(Transform t1, Transform t2, float blendFactor) {
		if (t1 == null) {
			throw new NullArgumentException("t1");
		}

		if (t2 == null) {
			throw new NullArgumentException("t2");
		}

		// The jME Transform constructor takes translation, rotation and scale in that order,
		// matching the arguments here.
		return new Transform(mix(t1.getTranslation(), t2.getTranslation(),
				blendFactor), mix(t1.getRotation(), t2.getRotation(),
				blendFactor), mix(t1.getScale(), t2.getScale(), blendFactor));
	}

	public static void mix(Quaternion q1, Quaternion q2, float blendFactor,
			Quaternion target) {

		if (q1 == null) {
			throw new NullArgumentException("q1");
		}

		if (q2 == null) {
			throw new NullArgumentException("q2");
		}

		if (target == null) {
			throw new NullArgumentException("target");
		}

		// Each of x, y, z and w is blended on its own; nothing rescales the result to unit length
		// afterwards.
		target.set(UniversalMixer.mix(q1.getX(), q2.getX(), blendFactor),
				UniversalMixer.mix(q1.getY(), q2.getY(), blendFactor),
				UniversalMixer.mix(q1.getZ(), q2.getZ(), blendFactor),
				UniversalMixer.mix(q1.getW(), q2.getW(), blendFactor));
	}

	public static Quaternion mix(Quaternion q1, Quaternion q2, float blendFactor) {
		Quaternion target = new Quaternion();
		mix(q1, q2, blendFactor, target);
		return target;
	}

	public static void mix(Vector3f v1, Vector3f v2, float blendFactor,
			Vector3f target) {
		if (v1 == null) {
			throw new NullArgumentException("v1");
		}

		if (v2 == null) {
			throw new NullArgumentException("v2");
		}

		if (target == null) {
			throw new NullArgumentException("target");
		}

		target.x = mix(v1.x, v2.x, blendFactor);
		target.y = mix(v1.y, v2.y, blendFactor);
		target.z = mix(v1.z, v2.z, blendFactor);
	}

	public static Vector3f mix(Vector3f v1, Vector3f v2, float blendFactor) {
		Vector3f target = new Vector3f();
		mix(v1, v2, blendFactor, target);
		return target;
	}

	public static void mix(Vector2f v1, Vector2f v2, float blendFactor,
			Vector2f target) {

		if (v1 == null) {
			throw new NullArgumentException("v1");
		}

		if (v2 == null) {
			throw new NullArgumentException("v2");
		}

		if (target == null) {
			throw new NullArgumentException("target");
		}

		target.x = mix(v1.x, v2.x, blendFactor);
		target.y = mix(v1.y, v2.y, blendFactor);
	}

	public static Vector2f mix(Vector2f v1, Vector2f v2, float blendFactor) {
		Vector2f target = new Vector2f();
		mix(v1, v2, blendFactor, target);
		return target;
	}

	public static float mix(float f1, float f2, float blendFactor) {
		// Example: mix(2, 6, 0.25) = 2 * 0.75 + 6 * 0.25 = 3. Factors outside 0 to 1 extrapolate
		// rather than clamp, e.g. mix(2, 6, 1.5) = 8.
		return f1 * (1.0f - blendFactor) + f2 * blendFactor;
	}

	public static int mix(int i1, int i2, float blendFactor) {
		// The blend is computed in float and rounded by Math.round, e.g. mix(1, 2, 0.5) =
		// round(1.5) = 2.
		return Math.round(i1 * (1.0f - blendFactor) + i2 * blendFactor);
	}

	public static double mix(double d1, double d2, float blendFactor) {
		return d1 * (1.0f - blendFactor) + d2 * blendFactor;
	}

	public static long mix(long l1, long l2, float blendFactor) {
		// Uses double arithmetic, which keeps more of a long's precision than float, and
		// Math.round(double) returns a long.
		return Math.round(l1 * (1.0 - blendFactor) + l2 * (double)blendFactor);
	}
	
	public static short mix(short s1, short s2, float blendFactor) {
		// Math.round returns an int, and the cast keeps its low 16 bits, so a result outside the
		// short range, reachable only when extrapolating, wraps around.
		return (short)Math.round(s1 * (1.0f - blendFactor) + s2 * blendFactor);
	}
	
	public static boolean mix(boolean b1, boolean b2, float blendFactor) {
		// A factor below 0.5 picks b1; exactly 0.5 or above picks b2.
		return blendFactor < 0.5 ? b1 : b2;
	}

}
