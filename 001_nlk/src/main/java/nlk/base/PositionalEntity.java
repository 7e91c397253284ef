package nlk.base;

/**
 * A graphical entity placed by one point, its centre, in map coordinates.
 */
public abstract class PositionalEntity extends GraphicalEntity {

	protected PositionalEntity(Entity entity) {
		super(entity);
	}

	public int getX() {
		return _x;
	}

	public int getY() {
		return _y;
	}

	@Override
	public void moveBy(DrawingContext dc, int dx, int dy) {
		// Only the centre moves, and dc is not used here. Ints wrap on overflow; nothing clamps
		// the result.
		_x += dx;
		_y += dy;
	}

	protected int _x = 0;
	protected int _y = 0;

	private static final long serialVersionUID = 5296460841177412786L;
}
