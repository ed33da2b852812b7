package se.obmevo.cargo.restriction;

/**
 * <p>Tagging interface.</p>
 */
public interface ICargoSearchConditionFile {

}
