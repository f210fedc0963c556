/*
 * Holds one of two alternatives, with a direction tag telling which side is meaningful; the
 * factory methods leave the other side null.
 */
package com.fenvetro.tos.backend.scriptcalculator.utils;

public class Either <A,B>{
    private final A left;
    private final B right;
    private final Direction direction;


    public Either(A left, B right, Direction direction) {
        this.left = left;
        this.right = right;
        this.direction = direction;
    }

    public static <A,B> Either<A,B> createLeft(A a) {
        return new Either<>(a, null, Direction.LEFT);
    }

    public static <A,B> Either<A,B> createRight(B b) {
        return new Either<>(null, b, Direction.RIGHT);
    }

    /**
     * Decided by the tag alone, so a left created from null still reports left.
     */
    public boolean isLeft() {
        return getDirection() == Direction.LEFT;
    }

    public boolean isRight() {
        return getDirection() == Direction.RIGHT;
    }

    public Direction getDirection() {
        return direction;
    }

    public A getLeft() {
        return left;
    }

    public B getRight() {
        return right;
    }

    public static enum Direction {
        LEFT, RIGHT
    }
}
