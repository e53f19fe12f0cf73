package baka.gui;

/**
 * A connector from an output point (start) to an input point (end). type is 0 Unlimited,
 * 1 Limited or 2 Memory. Two connectors are equal when both their ends are.
 */
public class Datovod {

    DatovodPoint startPoint;
    DatovodPoint endPoint;
    int type;

    public Datovod(DatovodPoint start, DatovodPoint end, int type) {
        this.startPoint = start;
        this.endPoint = end;
        this.type = type;
    }

    public DatovodPoint getStartPoint() {
        return startPoint;
    }

    public DatovodPoint getEndPoint() {
        return endPoint;
    }

    public int getType() {
        return type;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Datovod)) {
            return false;
        }
        Datovod d = (Datovod) o;
        return startPoint.equals(d.startPoint) && endPoint.equals(d.endPoint);
    }

    @Override
    public int hashCode() {
        return startPoint.hashCode() * 31 + endPoint.hashCode();
    }
}
