/*
 * Holds the position and radius of the circle on screen as three mutable doubles, each with a
 * getter and setter; the constructor sets all three and nothing here checks their ranges.
 */
package scenerie;

/**
 * The circle being shown; the position is the top-left corner of its square.
 */
public class CircleModel {
    private double xPos;
    private double yPos;
    /**
     * No setter adjusts the other fields, so changing the radius leaves the top-left corner where
     * it was.
     */
    private double radius;

    public CircleModel(double xPos, double yPos, double radius) {
        this.xPos = xPos;
        this.yPos = yPos;
        this.radius = radius;
    }

    public double getxPos() {
        return xPos;
    }

    public void setxPos(double xPos) {
        this.xPos = xPos;
    }

    public double getyPos() {
        return yPos;
    }

    public void setyPos(double yPos) {
        this.yPos = yPos;
    }

    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }
}
