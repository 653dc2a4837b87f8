package elems;

/**
 * Both counters start at zero; indices stays null until assigned.
 */
class ElementIndex{
    public int lastIndex = 0;
    public int count = 0;    
    public int[] indices;
}
