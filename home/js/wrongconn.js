alert('This user must sign in over a secure connection.');
