// Stand-in for the pooler library, written from its callers in PrimerPooler (see its class comment).
package org.ucam.ssb22.pooler;

/**
 * Stand-in for the pooler library, written from its callers in PrimerPooler (the class name is
 * theirs): the nearest-neighbour free energies that dimers are scored with.
 */
public class Temprature {
	/*
	 * Watson-Crick stacks of SantaLucia (1998), indexed 4*b1+b2 for the 5'-b1b2-3' step (bases
	 * A0 C1 G2 T3) paired with its complement: dH in kcal/mol, dS in cal/K/mol.
	 */
	private static final float[] DH = { -7.9f, -8.4f, -7.8f, -7.2f, -8.5f, -8.0f, -10.6f, -7.8f,
			-8.2f, -9.8f, -8.0f, -8.4f, -7.2f, -8.2f, -8.5f, -7.9f };
	private static final float[] DS = { -22.2f, -22.4f, -21.0f, -20.4f, -22.7f, -19.9f, -27.2f, -21.0f,
			-22.2f, -24.4f, -19.9f, -22.4f, -21.3f, -22.2f, -22.7f, -22.2f };

	public static float C_to_kelvin(float celsius) {
		return celsius + 273.15f;
	}

	/**
	 * dG (kcal/mol) of each stack at the temperature (K) and concentrations (mM) given: dS gets the
	 * salt correction 0.368 ln[Na+] per stack, with [Na+] = cation + 120 sqrt(Mg - dNTP).
	 */
	public static float[] deltaG_table(float kelvin, float mg, float cation, float dNTP) {
		double na = cation + 120 * Math.sqrt(Math.max(0, mg - dNTP));
		double saltDS = 0.368 * Math.log(Math.max(na, 1e-3) / 1000);
		float[] table = new float[16];
		for (int i = 0; i < 16; i++)
			table[i] = (float) (DH[i] - kelvin * (DS[i] + saltDS) / 1000);
		return table;
	}
}
