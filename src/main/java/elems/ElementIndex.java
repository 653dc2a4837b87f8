package elems;

/**
 * Both ends start at zero; indices stays null until assigned.
 */
class ElementIndex{
    public int firstVertex = 0;
    public int lastVertex = 0;    
    public int[] indices;
}
