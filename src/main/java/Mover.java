/**
 * Moves a point toward a target by a fixed speed per step and reports the position to a
 * WidgetPanel through scrollTo after each step call and each setPosition. startMove places the
 * point and aims it, setTarget re-aims it from where it stands, and moving stays true until a step
 * snaps the point onto the target.
 */
public final class Mover {

    public boolean moving = false;
    private boolean active = false;
    private int counter = 0;
    private int duration = 0;
    private int startX = 0;
    private int startY = 0;
    private int toX = 0;
    private int toY = 0;
    private int deltaX = 0;
    private int deltaY = 0;
    private int distance = 0;
    private int speed = 0;
    private int stepX = 0;
    private int stepY = 0;
    public int posX = 0;
    private int posY = 0;
    private WidgetPanel listener;

    public Mover(WidgetPanel listener) {
        this.listener = listener;
    }

    public final void startMove(int fromX, int fromY, int targetX, int targetY, int stepSpeed) {
        this.startX = fromX;
        this.startY = fromY;
        this.toX = targetX;
        this.toY = targetY;
        this.speed = stepSpeed;
        this.posX = this.startX;
        this.posY = this.startY;
        this.moving = true;
    }

    public final void setTarget(int targetX, int targetY, int speed) {
        this.toX = targetX;
        this.toY = targetY;
        this.speed = speed;
        this.moving = true;
    }

    public final void setPosition(int x, int y) {
        this.posX = x;
        this.posY = y;
        this.listener.scrollTo(this.posX, this.posY, 10);
    }

    public final void step() {
        if (this.moving) {
            this.deltaX = this.toX - this.posX;
            this.deltaY = this.toY - this.posY;
            // distance is a divisor below; on the target it counts as 1, so the step is 0 and the
            // position snaps onto the target.
            this.distance = Math.max(1, Geometry.sqrt(this.deltaX * this.deltaX + this.deltaY * this.deltaY));
            // Each axis moves speed times its share of the direction, truncated: delta (30,40) at
            // distance 50 with speed 10 gives (6,8).
            this.stepX = this.speed * this.deltaX / this.distance;
            this.stepY = this.speed * this.deltaY / this.distance;
            if (Math.abs(this.deltaX % this.distance / (10 * this.speed)) > 5) {
                ++this.stepX;
            }

            if (Math.abs(this.deltaY % this.distance / (10 * this.speed)) > 5) {
                ++this.stepY;
            }

            this.posX += this.stepX;
            this.posY += this.stepY;
            // Uses the distance measured before this move, so once less than one step remains the
            // point lands exactly on the target.
            if (this.distance < this.speed) {
                this.posX = this.toX;
                this.posY = this.toY;
                this.active = false;
                this.moving = false;
            }
        }

        // Called even when idle, so the listener always gets the current position.
        this.listener.scrollTo(this.posX, this.posY, 10);
    }
}
